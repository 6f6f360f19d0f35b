package com.aries.view.cache.target;

import com.aries.data.SupportedAgentFeatureChecker;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/** The instances of each connected domain, refreshed by AllDomainInstanceInfo. */
public class InstanceCacheManager {
	public static final Map<Short, Map<Integer, InstanceInfo>> instanceInfoMap = new ConcurrentHashMap<>();
	public static final Map<Short, InstanceCountByStateInDomain> instanceCountByStateInDomainMap = new ConcurrentHashMap<>();
	private static final Map<Short, String> domainShortNames = new ConcurrentHashMap<>();

	public static void calcInstanceCount() {
		for (Map.Entry<Short, Map<Integer, InstanceInfo>> e : instanceInfoMap.entrySet()) {
			int active = 0;
			for (InstanceInfo info : e.getValue().values()) {
				if (info.getStatus() == 1) active++;
			}
			instanceCountByStateInDomainMap.put(e.getKey(), new InstanceCountByStateInDomain(active, e.getValue().size() - active));
		}
	}

	/** keeps the domain's name (oid 0) and gives unnamed instances their oid as name */
	public static void initializeShortName(short sid, String domainShortName, Map<Integer, InstanceInfo> instances) {
		if (domainShortName != null) domainShortNames.put(sid, domainShortName);
		if (instances == null) return;
		for (InstanceInfo info : instances.values()) {
			if (info.getShortName() == null || info.getShortName().isEmpty()) info.setShortName(String.valueOf(info.getOid()));
		}
	}

	/** the domain's name for oid 0, else the instance's; "" when unknown */
	public static String getShortName(short sid, int oid) {
		if (oid == 0) return domainShortNames.getOrDefault(sid, "");
		Map<Integer, InstanceInfo> instances = instanceInfoMap.get(sid);
		InstanceInfo info = instances == null ? null : instances.get(oid);
		return info == null ? "" : info.getShortName();
	}

	/** oids of the domain's instances whose agent supports the feature (SupportedAgentFeatureChecker code; 0 for all), in order */
	public static List<Integer> getOidList(short sid, int featureCode) {
		Map<Integer, InstanceInfo> instances = instanceInfoMap.get(sid);
		if (instances == null) return new ArrayList<>();
		List<Integer> oids = new ArrayList<>();
		for (InstanceInfo info : instances.values()) {
			if (featureCode <= 0 || info.getLanguageType() <= 0 || SupportedAgentFeatureChecker.isSupporting(info.getLanguageType(), info.getConnectedVersion(), (short) featureCode)) {
				oids.add(info.getOid());
			}
		}
		Collections.sort(oids);
		return oids;
	}
}
