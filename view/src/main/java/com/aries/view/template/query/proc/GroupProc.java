package com.aries.view.template.query.proc;

import org.json.JSONException;
import org.json.JSONObject;

/** Puts the merged values of one group into the result under the group's name. */
public interface GroupProc {
	void traverse(JSONObject result, double[] values, String name) throws JSONException;
}
