package com.aries.view.template.util;

import aries.def.ErrorTypeDef;
import aries.def.MxDef;
import aries.lang.INTS;

import com.aries.view.Logger;
import com.aries.view.core.nio.DataServerException;
import com.aries.view.domain.DataServer;
import com.aries.view.service.perf.CommandCallTimeout;
import com.aries.view.util.I18nManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/** Names and column keys shown in the report templates' charts and tables. */
public class TemplateChartUtil {
	private static final byte OTYPE_INSTANCE = 1;
	private static final byte OTYPE_BUSINESS = 2;
	/** Target names of the current build, by "domain/otype/oid". */
	private static final Map<String, String> names = new ConcurrentHashMap<>();

	static void clearNames() {
		names.clear();
	}

	/** The domain's name for oid 0, else the instance's (otype 1) or business's (otype 2) name; the oid when it has none. */
	public static String getTargetName(short domainId, int oid, byte otype) {
		return names.computeIfAbsent(domainId + "/" + (oid == 0 ? 0 : otype) + "/" + oid, k -> lookUpName(domainId, oid, otype));
	}

	private static String lookUpName(short domainId, int oid, byte otype) {
		if (oid == 0) {
			DataServer ds = TemplateServiceUtil.domainService == null ? null : TemplateServiceUtil.domainService.get(domainId);
			return ds != null && ds.getShortName() != null ? ds.getShortName() : String.valueOf(domainId);
		}
		try {
			Map<Integer, String> found = null;
			INTS key = new INTS(new int[] {oid});
			if (otype == OTYPE_INSTANCE && TemplateServiceUtil.agentService != null) {
				found = TemplateServiceUtil.agentService.getShortNames(domainId, key, new CommandCallTimeout());
			} else if (otype == OTYPE_BUSINESS && TemplateServiceUtil.businessService != null) {
				found = TemplateServiceUtil.businessService.getShortNames(domainId, key, new CommandCallTimeout());
			}
			if (found != null && found.get(oid) != null) {
				return found.get(oid);
			}
		} catch (DataServerException e) {
			Logger.warn("template target name not found. domain=" + domainId + ", oid=" + oid + ", reason=" + e);
		}
		return String.valueOf(oid);
	}

	/** "domain" for the domain itself, else "domain / target". */
	public static String getGroupName(short domainId, int oid, byte otype) {
		String domain = getTargetName(domainId, 0, otype);
		return oid == 0 ? domain : domain + " / " + getTargetName(domainId, oid, otype);
	}

	/** The group names of all the targets, comma separated. */
	public static String getTargetNameAll(Map<Short, Set<Integer>> domainToOids, byte otype) {
		List<String> all = new ArrayList<>();
		for (Map.Entry<Short, Set<Integer>> e : domainToOids.entrySet()) {
			for (int oid : e.getValue()) {
				all.add(getGroupName(e.getKey(), oid, otype));
			}
		}
		return String.join(", ", all);
	}

	public static String getMetricsName(short metricsId, String locale) {
		String name = MxDef.names.getName(metricsId);
		String key = "ui.mx." + name;
		String text = I18nManager.get(locale, key);
		return key.equals(text) ? name : text;
	}

	/** The series label of one target's metric. */
	public static String getLabelName(short domainId, int oid, byte otype, short metricsId, String locale) {
		return getGroupName(domainId, oid, otype) + " (" + getMetricsName(metricsId, locale) + ")";
	}

	/** The column title of a service statistic (TopnService), from ui.label.<name>. */
	public static String getServiceMetricsName(String name, String locale) {
		String key = "ui.label." + name;
		String text = I18nManager.get(locale, key);
		return key.equals(text) ? name : text;
	}

	/** The error type's name; an event of a metric (no error type) is named by its metric. */
	public static String getErrorTypeName(short errorTypeOrZero, short metricIdOrZero, String locale) {
		if (errorTypeOrZero == 0 && metricIdOrZero != 0) {
			return getMetricsName(metricIdOrZero, locale);
		}
		return ErrorTypeDef.names.getName(errorTypeOrZero);
	}

	/** The leading columns, then one "index/metric" column a metric (the keys RowSetDataQuery gives the rows). */
	public static List<String> getTableColumns(short[] viewMetrics, String[] leadingColumns) {
		List<String> columns = new ArrayList<>(Arrays.asList(leadingColumns));
		for (int i = 0; i < viewMetrics.length; i++) {
			columns.add(i + "/" + viewMetrics[i]);
		}
		return columns;
	}
}
