/*
 * Declares the topology search against a data server, plus per-user storage of saved maps, node
 * locations and the map time setting.
 */
package com.aries.view.service.perf;

import aries.lang.TLIST;

import com.aries.view.core.nio.DataServerException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public interface TopologyService {

    TLIST search(short sid, long time) throws DataServerException;

    JSONArray readSaveList(String userId) throws JSONException;

    /**
     * A save records the server ids, title, node scale, display-name flag and location JSON under
     * a map id for the user.
     */
    void saveLocation(String userId, short[] sids, String title, float nodeScale, boolean isDefaultDisplayName, JSONObject locationInfo, String mapId) throws JSONException;

    JSONObject readLocation(String userId) throws JSONException;

    void saveMapConfigTimeMin(String userId, int mapConfigTimeMin) throws JSONException;

    int readMapConfigTimeMin(String userId) throws JSONException;

    void delete(String userId, String mapId) throws JSONException;
}
