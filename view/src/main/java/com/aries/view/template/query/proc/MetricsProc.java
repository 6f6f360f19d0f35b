package com.aries.view.template.query.proc;

import org.json.JSONException;
import org.json.JSONObject;

/** Puts one metric value of a result row into the row under the column name. */
public interface MetricsProc {
	void traverse(JSONObject item, double value, String column) throws JSONException;
}
