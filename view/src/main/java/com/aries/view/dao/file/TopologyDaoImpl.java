/*
 * Persists per-user topology views in the "topology" property store, one JSON object per user id.
 * That object holds a "saveList" array of saved layouts, each with a key, title, sids, location
 * info, node scale and display-name flag, and an optional "mapConfigTimeMin" setting. Every write
 * reads the user's current object, changes one part and writes the whole object back, so the other
 * parts are kept.
 */
package com.aries.view.dao.file;

import com.aries.view.dao.TopologyDao;
import com.aries.view.db.DomainScopePropertyDB;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.springframework.stereotype.Repository;

@Repository
public class TopologyDaoImpl implements TopologyDao {

    @Override
    public void delete(String userId, String key) throws JSONException {
        byte[] bytes = DomainScopePropertyDB.getInstance((short) 0, "topology").get(userId);
        if (bytes != null) {
            JSONObject topologyInfo = new JSONObject(new String(bytes));
            if (topologyInfo.has("saveList")) {
                JSONArray saveList = topologyInfo.getJSONArray("saveList");
                // Only the first entry with a matching key is removed; the object is written back
                // even when no entry matched.
                for (int i=0; i<saveList.length(); i++) {
                    if (((JSONObject)saveList.get(i)).getString("key").equals(key)) {
                        saveList.remove(i);
                        break;
                    }
                }
                topologyInfo.put("saveList", saveList);
                DomainScopePropertyDB.getInstance((short) 0, "topology").put(userId, topologyInfo.toString().getBytes());
            }
        }
    }

    @Override
    public JSONArray readSaveList(String userId) throws JSONException {
        byte[] bytes = DomainScopePropertyDB.getInstance((short) 0, "topology").get(userId);
        JSONArray saveList = new JSONArray();
        // A user with no record, or a record without "saveList", gets an empty array.
        if (bytes != null) {
            JSONObject topologyInfo = new JSONObject(new String(bytes));
            if (topologyInfo.has("saveList")) {
                saveList = topologyInfo.getJSONArray("saveList");
            }
        }
        return saveList;
    }

    @Override
    public JSONObject readLastLocation(String userId) throws JSONException {
        JSONArray saveList = readSaveList(userId);
        if (saveList.length() == 0) return new JSONObject();
        // The last entry is the most recently saved or replaced layout, because saveLocation
        // appends new entries and moves replaced ones to the end. Example: [A, B, C] after
        // replacing A becomes [B, C, A'], so A' is returned.
        return (JSONObject) saveList.get(saveList.length()-1);
    }

    @Override
    public void saveLocation(String userId, short[] sids, String title, float nodeScale, boolean isDefaultDisplayName, JSONObject locationInfo, String key) throws JSONException {
        byte[] bytes = DomainScopePropertyDB.getInstance((short) 0, "topology").get(userId);
        JSONObject topologyInfo = new JSONObject();
        JSONObject saveInfo = new JSONObject();
        JSONArray saveList = new JSONArray();
        if (bytes != null) {
            topologyInfo = new JSONObject(new String(bytes));
            if (topologyInfo.has("saveList")) {
                saveList = topologyInfo.getJSONArray("saveList");
            }
        }
        // A non-null key updates an existing layout and leaves its title unchanged; an unknown key
        // throws RuntimeException before anything is written.
        if (key != null) { // Replace
            int index = -1;
            int max = saveList.length();
            for (int i = 0; i < max; i++) {
                if (saveList.getJSONObject(i).getString("key").equals(key)) {
                    saveInfo = saveList.getJSONObject(i);
                    index = i;
                    break;
                }
            }
            if (index == -1) {
                throw new RuntimeException("Not exist key of topology storage");
            }
            saveInfo.put("sids", sids);
            saveInfo.put("locationInfo", locationInfo);
            saveInfo.put("nodeScale", nodeScale);
            saveInfo.put("isDefaultDisplayName", isDefaultDisplayName);
            // The matched entry is removed and appended again, which moves it to the end of the
            // list.
            saveList.remove(index);
            saveList.put(saveInfo);
        } else { // New Save
            // The new key is the current time in milliseconds, as a string.
            saveInfo.put("key", String.valueOf(System.currentTimeMillis()));
            saveInfo.put("title", title);
            saveInfo.put("sids", sids);
            saveInfo.put("locationInfo", locationInfo);
            saveInfo.put("nodeScale", nodeScale);
            saveInfo.put("isDefaultDisplayName", isDefaultDisplayName);
            saveList.put(saveInfo);
        }
        topologyInfo.put("saveList", saveList);
        DomainScopePropertyDB.getInstance((short) 0, "topology").put(userId, topologyInfo.toString().getBytes());
    }

    @Override
    public int readMapConfigTimeMin(String userId) throws JSONException {
        byte[] bytes = DomainScopePropertyDB.getInstance((short) 0, "topology").get(userId);
        // Sixty minutes is returned when the user has no record or the setting was never saved.
        int defaultMapConfigTimeMin = 60;
        if (bytes != null) {
            JSONObject topologyInfo = new JSONObject(new String(bytes));
            if (topologyInfo.has("mapConfigTimeMin")) return topologyInfo.getInt("mapConfigTimeMin");
            else return defaultMapConfigTimeMin;
        } else return defaultMapConfigTimeMin;
    }

    @Override
    public void saveMapConfigTimeMin(String userId, int mapConfigTimeMin) throws JSONException {
        byte[] bytes = DomainScopePropertyDB.getInstance((short) 0, "topology").get(userId);
        JSONObject topologyInfo;
        if (bytes != null) {
            topologyInfo = new JSONObject(new String(bytes));
        } else topologyInfo = new JSONObject();
        // Only mapConfigTimeMin changes; an existing saveList is kept.
        topologyInfo.put("mapConfigTimeMin", mapConfigTimeMin);
        DomainScopePropertyDB.getInstance((short) 0, "topology").put(userId, topologyInfo.toString().getBytes());
    }
}
