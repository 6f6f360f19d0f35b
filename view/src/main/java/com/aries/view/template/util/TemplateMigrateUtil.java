package com.aries.view.template.util;

import java.util.Map;
import java.util.Set;

import org.json.JSONObject;

/** Tells the template components of the domain group form from older ones, and reads their first target. */
public class TemplateMigrateUtil {
	/** Components of the domain group form name their targets by groupData, conditions or a domain configuration menu. */
	public static boolean checkDomainGroupComp(JSONObject o) {
		return o.has("groupData") || o.has("conditions") || o.has("oidConfigMenu");
	}

	public static short getFirstDomainId(Map<Short, Set<Integer>> domainToOids) {
		return domainToOids.isEmpty() ? 0 : domainToOids.keySet().iterator().next();
	}

	/** The oids of the first domain; {0} (the domain itself) when it has none. */
	public static int[] getFirstOids(Map<Short, Set<Integer>> domainToOids) {
		Set<Integer> oids = domainToOids.isEmpty() ? null : domainToOids.values().iterator().next();
		if (oids == null || oids.isEmpty()) {
			return new int[] {0};
		}
		int[] result = new int[oids.size()];
		int i = 0;
		for (int oid : oids) {
			result[i++] = oid;
		}
		return result;
	}
}
