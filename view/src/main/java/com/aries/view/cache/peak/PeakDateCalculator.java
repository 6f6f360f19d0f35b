package com.aries.view.cache.peak;

import aries.def.MxDef;
import aries.lang.NUMBERA;
import aries.util.DateConvertor;

import com.aries.data.db.StoreKey;
import com.aries.view.Logger;
import com.aries.view.core.nio.DataServerException;
import com.aries.view.domain.DataServer;
import com.aries.view.service.DomainService;
import com.aries.view.service.perf.StandardDataService;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.springframework.web.context.WebApplicationContext;

/**
 * The peak day of the month of each domain: the day (yyyyMMdd) with the most service calls.
 * Refreshed every minute from today's per-minute service counts.
 */
public class PeakDateCalculator {
	private static PeakDateCalculator instance;

	private final DomainService domainService;
	private final StandardDataService standardDataService;
	/** domain id to [peak day, its service count, this month (yyyyMM)] */
	private final Map<Short, Object[]> peakByDomain = new ConcurrentHashMap<>();

	private PeakDateCalculator(WebApplicationContext context) {
		this.domainService = context.getBean(DomainService.class);
		this.standardDataService = context.getBean(StandardDataService.class);
	}

	public static synchronized PeakDateCalculator getInstance(WebApplicationContext context) {
		if (instance == null) {
			instance = new PeakDateCalculator(context);
		}
		return instance;
	}

	/** the peak day (yyyyMMdd) of this month, or null while unknown */
	public String getPeakDate(short domainId) {
		Object[] peak = peakByDomain.get(domainId);
		return peak == null ? null : (String) peak[0];
	}

	public void calculatePeakdate() {
		String today = DateConvertor.getDateFormat();
		for (DataServer domain : domainService.connectedList()) {
			try {
				NUMBERA counts = standardDataService.getData(domain.getSid(), new StoreKey((byte) 1, MxDef.service_count, 0), today);
				double total = 0;
				for (int i = 0; counts != null && i < counts.length(); i++) total += counts.doubleValue(i);
				Object[] peak = peakByDomain.get(domain.getSid());
				boolean newMonth = peak == null || !today.startsWith((String) peak[2]);
				if (newMonth || total >= (Double) peak[1]) {
					peakByDomain.put(domain.getSid(), new Object[]{today, total, today.substring(0, 6)});
				}
			} catch (DataServerException e) {
				Logger.warn("Cannot calculate the peak day. domain=" + domain.getSid() + ", e=" + e);
			}
		}
	}
}
