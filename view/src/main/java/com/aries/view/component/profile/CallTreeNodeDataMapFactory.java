/*
 * Builds the flat, string-keyed map that describes one call-tree node, and every profile action in
 * this package hands its values to it. Callers pass all fields by position. The factory checks
 * that the timing values agree with the timing flag, boxes the numbers, and turns the two SQL
 * parameter arrays into lists of small maps. It also formats the node index as zero-padded text.
 * The map is a new, mutable HashMap, so callers may add further entries after it is returned.
 */
package com.aries.view.component.profile;

import aries.lang.profile.BoundParameter;
import aries.lang.profile.InlineParameter;
import aries.util.Assertion;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CallTreeNodeDataMapFactory {
	public static Map<String, Object> create(
			final String iconType,
			final String description,
			final String packageName,
			final String className,
			final boolean timeEnabled,
			final int time,
			final int cpuTimeOrN1,
			final String api,
			final String parameter,
			final String returnValue,
			final String fullMethodDescription,
			final String toolTipText,
			final String sql,
			final long threadIdOrZero,
			final String detailMessageOrEmpty,
			final InlineParameter[] sqlInlineParameters,
			final BoundParameter[] sqlBoundParameters,
			final long sqlKey,
			final int idx
			){
		
		// With timing off, time must be 0 and CPU time must be 0 or -1. The actions in this
		// document pass (false, 0, 0), or pass (false, 0, -1) for database messages without
		// elapsed time. A measured value sent with the flag off fails this assertion.
		if( ! timeEnabled ){
			Assertion.check( time == 0 && (cpuTimeOrN1 == 0 || cpuTimeOrN1 == -1), "time data is inconsistent");
		}
		
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("timeEnabled", timeEnabled);
		map.put("iconType", iconType);
		map.put("description", description);
		map.put("fullMethodDescription", fullMethodDescription);
		map.put("packageName", packageName);
		map.put("className", className);
		map.put("toolTipText", toolTipText);
		map.put("time", Integer.valueOf(time));
		map.put("cpuTime", Integer.valueOf(cpuTimeOrN1));
		map.put("api", api);
		map.put("sql", sql);
		map.put("sqlKey", Long.valueOf(sqlKey));
		map.put("parameter", parameter);
		map.put("return", returnValue);
		map.put("threadId", Long.valueOf(threadIdOrZero));
		map.put("detailMessageOrEmpty", detailMessageOrEmpty);
		// A null array becomes a null entry, while an empty array becomes an empty list, so
		// consumers must handle both cases.
		map.put("sqlInlineParameters", sqlInlineParameters != null ? createSqlInlineParameterMap(sqlInlineParameters): null);
		map.put("sqlBoundParameters", sqlBoundParameters != null ? createSqlBoundParameterMap(sqlBoundParameters): null);
		// An index of -1 means no index and yields "". Other indexes are padded to at least four
		// digits, for example 7 becomes "0007" and 12345 stays "12345".
		map.put("idx", idx != -1 ? String.format("%1$04d", Integer.valueOf(idx)) : "");
		return map;
	}
	
	/**
	 * Keeps the array order and maps each parameter to its value and its character index.
	 */
	private static List<Map<String, Object>> createSqlInlineParameterMap(InlineParameter[] params){
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
		for( InlineParameter p: params){
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("value", p.value);
			map.put("charIndexOrN1", p.charIndexOrN1);
			list.add(map);
		}
		return list;
	}
	
	/**
	 * Keeps the array order and copies each bound parameter's key, value, type, and start and end
	 * character indexes into one map per parameter.
	 */
	private static List<Map<String, Object>> createSqlBoundParameterMap(BoundParameter[] params){
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
		for( BoundParameter p: params){
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("key", p.key);
			map.put("value", p.value);
			map.put("type", p.type);
			map.put("startCharIndexOrN1", p.startCharIndexOrN1);
			map.put("endCharIndexOrN1", p.endCharIndexOrN1);
			list.add(map);
		}
		return list;
	}
	
}
