package com.aries.view.template.query.proc;

import org.json.JSONException;
import org.json.JSONObject;

/** Adds the searched items that belong to a result row (filter) into the row (process). */
public interface DataFilterProc {
	<T> boolean filter(JSONObject row, T data) throws JSONException;

	<T> void process(JSONObject row, T data) throws JSONException;
}
