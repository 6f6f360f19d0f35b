/*
 * Table parameter whose constructor passes only the JSON to its parent. getViewMetrics builds a
 * metric code array with the given codes placed ahead of those listed under a JSON key.
 */
package com.aries.view.template.param.table;

import com.aries.view.template.param.OidMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressWarnings("unused")
public class SearchBaseParam extends BaseParam {
	
	public SearchBaseParam(JSONObject o, OidMap config) throws JSONException {
		super(o);
	}
	
	short[] getViewMetrics(JSONObject o, String key, short[] prependMetrics) throws JSONException {
		JSONArray metricsList = o.getJSONArray(key);
		// The length is both counts summed, e.g. two prepended codes and three JSON entries give
		// five slots, with the JSON values starting at index 2.
		short[] viewMetrics = new short[metricsList.length() + prependMetrics.length];
		System.arraycopy(prependMetrics, 0, viewMetrics, 0, prependMetrics.length);
		for(int i = 0; i < metricsList.length(); i++) {
			// The cast keeps only the low 16 bits of each JSON integer.
			viewMetrics[i + prependMetrics.length] = (short)metricsList.getInt(i);
		}
		return viewMetrics;
	}
}
