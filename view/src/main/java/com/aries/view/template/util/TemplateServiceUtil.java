package com.aries.view.template.util;

import com.aries.view.core.nio.DataServerException;
import com.aries.view.helper.ViewFormatHelper;
import com.aries.view.service.DomainService;
import com.aries.view.service.mng.AgentService;
import com.aries.view.service.mng.BusinessService;
import com.aries.view.service.mng.EventRuleService;
import com.aries.view.service.perf.CommandCallTimeout;
import com.aries.view.service.perf.DBSearchService;
import com.aries.view.service.perf.StatisticsAnalysisService;
import com.aries.view.service.perf.TextDataService;

import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;

/** The services the report templates read from; the names of the templates' targets are looked up through them (TemplateChartUtil). */
public class TemplateServiceUtil {
	private static final int DOMAIN_OID = 0;

	static volatile AgentService agentService;
	static volatile BusinessService businessService;
	static volatile DomainService domainService;

	public TemplateServiceUtil(DBSearchService dbSearchService, AgentService agentService, BusinessService businessService,
			DomainService domainService, TextDataService textDataService, EventRuleService eventRuleService,
			StatisticsAnalysisService statisticsAnalysisService) {
		TemplateServiceUtil.agentService = agentService;
		TemplateServiceUtil.businessService = businessService;
		TemplateServiceUtil.domainService = domainService;
	}

	/** Starts a build in the language; the names looked up for the previous build are forgotten. */
	public void setLanguage(String language) {
		TemplateChartUtil.clearNames();
	}

	/**
	 * For each of the domains (a JSON array of domain ids): the domain itself (oid 0), all its instances and all its
	 * businesses, under the keys "domain", "instance" and "business".
	 */
	public Map<String, Map<Short, Set<Integer>>> createOidMapForAllTypes(JSONArray domains, long startTime, long endTime)
			throws JSONException, DataServerException {
		Map<Short, Set<Integer>> domain = new HashMap<>();
		Map<Short, Set<Integer>> instance = new HashMap<>();
		Map<Short, Set<Integer>> business = new HashMap<>();
		ViewFormatHelper helper = new ViewFormatHelper();
		for (int i = 0; domains != null && i < domains.length(); i++) {
			short sid = Short.parseShort(domains.get(i).toString());
			Set<Integer> self = new LinkedHashSet<>();
			self.add(DOMAIN_OID);
			domain.put(sid, self);
			instance.put(sid, oidsOf(helper.formatAgentToList(agentService.getAllList(sid, new CommandCallTimeout()), (short) 1)));
			business.put(sid, oidsOf(helper.formatGroupListToList(businessService.groupTreeList(sid, new CommandCallTimeout()))));
		}
		Map<String, Map<Short, Set<Integer>>> result = new HashMap<>();
		result.put("domain", domain);
		result.put("instance", instance);
		result.put("business", business);
		return result;
	}

	private static Set<Integer> oidsOf(List<Map<String, Object>> rows) {
		Set<Integer> oids = new LinkedHashSet<>();
		for (Map<String, Object> row : rows) {
			oids.add(((Number) row.get("oid")).intValue());
		}
		return oids;
	}

	/** A number with thousands separators and at most two decimals; a text that is not a number stays as it is. */
	public static String number(String value) {
		if (value == null) {
			return "";
		}
		try {
			return number(Double.parseDouble(value.trim()));
		} catch (NumberFormatException e) {
			return value;
		}
	}

	public static String number(double value) {
		return new DecimalFormat("#,##0.##").format(value);
	}
}
