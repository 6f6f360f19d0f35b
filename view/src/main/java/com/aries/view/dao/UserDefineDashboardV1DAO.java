/*
 * Dashboard contract where read and delete take only the user id while save still takes a
 * category; listing covers one user or all.
 */
package com.aries.view.dao;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public interface UserDefineDashboardV1DAO {
    void save(String userId,String category,JSONObject dashboard) throws JSONException;
    JSONObject read(String userId) throws JSONException;
    JSONArray list(String userId, boolean all) throws JSONException;
    void delete(String userId) throws JSONException;
}
