/*
 * Writes merged per-group metric series into JSON rows. A NamingProc turns each map key into a
 * column name, and by default that name is domainId/instanceOid. Row j of result takes the key's
 * value at startIndex + j. put reports a column that is already present through an assertion,
 * while sum adds onto it. traverseGroupData instead hands each key's whole value array to a
 * GroupProc.
 */
package com.aries.view.template.query;

import aries.util.Assertion;

import com.aries.data.db.TypeConverter;
import com.aries.view.Logger;
import com.aries.view.service.GroupedAriesObjectKeyPart1;
import com.aries.view.template.query.proc.GroupProc;
import com.aries.view.template.query.proc.MetricsProc;
import com.aries.view.template.query.proc.NamingProc;

import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MergedMetricsQuery {

	public static void put(JSONArray result, Map<GroupedAriesObjectKeyPart1, List<Double>> mergedData, int startIndex, NamingProc namingProc) throws JSONException {
		traverseMetricsData(result, mergedData, startIndex, (item, value, column) -> {
			if(!item.has(column)) {
				item.put(column, value);
			} else {
				// Reached when two keys produce the same column name, or when the row already held
				// that column before the call.
				Assertion.check(false, "Duplicate insertion is not allowed.");
			}
		}, namingProc);
	}
	
	public static void sum(JSONArray result, Map<GroupedAriesObjectKeyPart1, List<Double>> mergedData, int startIndex, NamingProc namingProc) throws JSONException {
		traverseMetricsData(result, mergedData, startIndex, (item, value, column) -> {
			if(!item.has(column)) {
				item.put(column, value);
			} else {
				// Accumulates the values, e.g. 2.5 already stored plus 1.0 arriving gives 3.5.
				item.put(column, value + item.getDouble(column));
			}
		}, namingProc);
	}
	
	private static void traverseMetricsData(JSONArray result, Map<GroupedAriesObjectKeyPart1, List<Double>> mergedData, int startIndex, MetricsProc metricProc, NamingProc namingProc) throws JSONException {
		
		Iterator<GroupedAriesObjectKeyPart1> keys = mergedData.keySet().iterator();
		
		if(namingProc == null) {
			namingProc = createNamingProcessor();
		}
		
		while(keys.hasNext()) {
			GroupedAriesObjectKeyPart1 key = keys.next();
			List<Double> values = mergedData.get(key);
			double[] valueArr = TypeConverter.toDoubleArray(values);
			// Each series must hold at least startIndex + result.length() values; with startIndex
			// 3 and 4 rows, indexes 3 to 6 are read.
			for(int j = 0; j < result.length(); j++) {
				try {
					metricProc.traverse(result.getJSONObject(j), valueArr[startIndex + j], namingProc.create(key));
				} catch(ArrayIndexOutOfBoundsException e) {
					// Logs the indexes, the array length and the rows, then rethrows so the caller
					// still sees the failure.
					Logger.error(e);
					Logger.error("j => " + j + ", startIndex => " + startIndex);
					Logger.error("valueArr.length => " + valueArr.length);
					Logger.error("result.toString() => " + result.toString());
					throw e;
				}
			}
		}
	}
	
	/**
	 * 그룹 별 병합 데이터 처리
	 */
	public static void traverseGroupData(JSONObject result, Map<GroupedAriesObjectKeyPart1, List<Double>> mergedData, GroupProc groupProc, NamingProc namingProc) throws JSONException {
		
		Iterator<GroupedAriesObjectKeyPart1> keys = mergedData.keySet().iterator();
		
		if(namingProc == null) {
			namingProc = createNamingProcessor();
		}
		
		while(keys.hasNext()) {
			GroupedAriesObjectKeyPart1 key = keys.next();
			List<Double> values = mergedData.get(key);
			double[] valueArr = TypeConverter.toDoubleArray(values);
			groupProc.traverse(result, valueArr, namingProc.create(key));
		}
	}
	
	private static String getGroupName(GroupedAriesObjectKeyPart1 column) {
		return column.domainId  + "/" + column.instanceOid;
	}
	
	private static NamingProc createNamingProcessor() {
		// The default name matches the domainId/instanceOid key format that RowSetDataQuery puts
		// in indexMap.
		return (column) -> getGroupName(column);
	}
}
