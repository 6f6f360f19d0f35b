package com.aries.view.service.userdefine;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/** The user-defined dashboards, each under a key and owned by a user group. */
public interface DashboardService {
	void save(String key, String groupId, JSONObject dashboardInfo) throws JSONException;

	JSONObject read(String key) throws JSONException;

	/** the group's dashboards (all dashboards with all), each with its "key" */
	JSONArray list(String groupId, boolean all) throws JSONException;

	void delete(String key) throws JSONException;
}
