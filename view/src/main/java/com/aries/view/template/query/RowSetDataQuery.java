/*
 * Builds row sets for table templates. It makes one JSON object per time bucket for an x axis, or
 * one placeholder row per group key that carries a display name and -1 for each view metric.
 */
package com.aries.view.template.query;

import com.aries.view.service.GroupedAriesObjectKeyPart1;
import com.aries.view.template.util.TemplateChartUtil;
import com.aries.view.template.util.TemplateTimeUtil;

import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressWarnings("unused")
public class RowSetDataQuery {

	private static final String DATE_FORMAT = "yyyy-MM-dd";
	
	public static JSONArray createDataForXAxis(long startTime, long endTime, long interval, boolean isShowEndTime) throws JSONException {
		
		JSONArray list = new JSONArray();
		
		// Buckets step by interval from startTime while the start is below endTime, so the last
		// bucket may end past endTime, e.g. 0 to 25 by 10 gives starts 0, 10 and 20.
		for(long s = startTime; s < endTime; s += interval) {
			JSONObject time = new JSONObject();
			String startText = TemplateTimeUtil.format(s, "yyyy-MM-dd HH:mm");
			
			if(isShowEndTime) {
				// With isShowEndTime, the label holds the start date and time, then ~ and the end
				// time of day.
				startText += "~" + TemplateTimeUtil.format(s + interval, "HH:mm");
			}
			time.put("start", s);
			time.put("end", s + interval);
			time.put("startText", startText);
			time.put("endText", TemplateTimeUtil.format(time.getLong("end"), "yyyy-MM-dd HH:mm"));
			list.put(time);
		}
		
		return list;
	}
	
	/**
	 * 결과 데이터가 없는 그룹의 값을 기본값으로 채워서 result에 put한다.
	 * @param result 기본값으로 채워질 JSON 배열.
	 * @param indexMap 이 함수가 그룹별 행의 인덱스 정보를 담아서 반환할 Map.
	 */
	public static void createDataForEmptyRows(JSONArray result, Map<String, Integer> indexMap, Set<GroupedAriesObjectKeyPart1> keySet, byte otype, short[] viewMetrics) throws JSONException {
		
		Iterator<GroupedAriesObjectKeyPart1> keys = keySet.iterator();
		
		int index = 0;
		while(keys.hasNext()) {
			GroupedAriesObjectKeyPart1 part = keys.next();
			String key = part.domainId  + "/" + part.instanceOid;
			JSONObject row = new JSONObject();
			updateDefaultValueForRow(row, part, otype, viewMetrics);
			result.put(row);
			// The index counts from 0, so the positions in indexMap match result only when result
			// starts empty; two keys with the same string keep the later position.
			indexMap.put(key, index);
			index++;
		}
	}
	
	public static void updateDefaultValueForRow(JSONObject row, GroupedAriesObjectKeyPart1 part, byte otype, short[] viewMetrics) throws JSONException {
		row.put("name", TemplateChartUtil.getGroupName(part.domainId, part.instanceOid, otype));
		for(int i = 0; i < viewMetrics.length; i++) {
			// Column names combine position and metric code, e.g. metrics {7, 9} give columns 0/7
			// and 1/9, so a repeated code still gets its own column.
			row.put(i + "/" + viewMetrics[i], -1);
		}
	}
}
