package com.aries.view.cache.target;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/** The businesses of each connected domain, refreshed by AllDomainInstanceInfo. */
public class BusinessCacheManager {
	public static final Map<Short, Map<Integer, BusinessInfo>> businessInfoMap = new ConcurrentHashMap<>();

	/** gives unnamed businesses their oid as name */
	public static void initializeShortName(short sid, String domainShortName, Map<Integer, BusinessInfo> businesses) {
		if (businesses == null) return;
		for (BusinessInfo info : businesses.values()) {
			if (info.getShortName() == null || info.getShortName().isEmpty()) info.setShortName(String.valueOf(info.getOid()));
		}
	}

	/** the business's name, "" when unknown */
	public static String getShortName(short sid, int oid) {
		Map<Integer, BusinessInfo> businesses = businessInfoMap.get(sid);
		BusinessInfo info = businesses == null ? null : businesses.get(oid);
		return info == null ? "" : info.getShortName();
	}
}
