/*
 * Per-user JSON dashboards, saved and read by category, listed for one user or all, and deleted by
 * a name; every call may throw JSONException.
 */
package com.aries.view.dao;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public interface UserDefineDashboardDAO {
    void save(String userId,String category,JSONObject dashboard) throws JSONException;
    JSONObject read(String userId,String category) throws JSONException;
    JSONArray list(String userId, boolean all) throws JSONException;
    void delete(String userId,String charName) throws JSONException;
}
