/*
 * Per-user topology map store. It covers the saved map list, the last location, and saving a
 * location with domains, map id, zoom, fix flag, geo location and an optional parameter. It also
 * holds a config time in minutes and deletes maps by id, and every call may throw JSONException.
 */
package com.aries.view.dao;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public interface TopologyDao {

    JSONArray readSaveList(String userId) throws JSONException;

    JSONObject readLastLocation(String userId) throws JSONException;

    void saveLocation(String userId,short[] domains,String mapId,float zoomLevel,boolean isFix,JSONObject geoLocation,String optParam) throws JSONException;

    int readMapConfigTimeMin(String userId) throws JSONException;

    void saveMapConfigTimeMin(String userId, int timeMin) throws JSONException;

    void delete(String userId,String mapId) throws JSONException;
}
