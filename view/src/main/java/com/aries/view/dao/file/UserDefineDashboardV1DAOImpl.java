/*
 * Keeps all user-defined dashboards as one JSON object under the single key data of the
 * userDefineDashboard_v1 store, mapping each dashboard key to its info object. Each operation
 * loads and parses that whole object, and save and delete write the full object back, so a key is
 * unique across all groups. The group id is written into each info object on save, and list
 * filters on that member.
 */
package com.aries.view.dao.file;

import com.aries.view.dao.UserDefineDashboardV1DAO;
import com.aries.view.db.DomainScopePropertyDB;

import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.springframework.stereotype.Repository;

@Repository
public class UserDefineDashboardV1DAOImpl implements UserDefineDashboardV1DAO {

    private JSONObject getDashboardObjectsData() throws JSONException {
        byte[] bytes = DomainScopePropertyDB.getInstance((short) 0, "userDefineDashboard_v1").get("data");
        return bytes == null ? new JSONObject() : new JSONObject(new String(bytes));
    }

    private void putDashboardObjectsData(JSONObject jsonObject) {
        DomainScopePropertyDB.getInstance((short) 0, "userDefineDashboard_v1").put("data", jsonObject.toString().getBytes());
    }

    public void save(String key, String groupId, JSONObject dashboardInfoObj) throws JSONException {
        // This changes the caller's object before it is stored.
        dashboardInfoObj.put("groupId", groupId);
        JSONObject dashboardObjects = getDashboardObjectsData();
        dashboardObjects.put(key, dashboardInfoObj);
        putDashboardObjectsData(dashboardObjects);
    }

    public JSONObject read(String key) throws JSONException {
        // Throws JSONException when no dashboard is stored under key.
        return getDashboardObjectsData().getJSONObject(key);
    }

    public void delete(String key) throws JSONException {
        JSONObject dashboardObjects = getDashboardObjectsData();
        dashboardObjects.remove(key);
        putDashboardObjectsData(dashboardObjects);
    }

    public JSONArray list(String searchGroupId, boolean isAll) throws JSONException {
        JSONArray dashboardInfoList = new JSONArray();
        JSONObject dashboardObjects = getDashboardObjectsData();
        Iterator<String> keys = dashboardObjects.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            JSONObject dashboardInfo = dashboardObjects.getJSONObject(key);
            // The key is added to the parsed copy only and is not written back.
            dashboardInfo.put("key", key);
            // Entries written by save always carry groupId; isAll skips this comparison and
            // returns every entry.
            if (isAll || searchGroupId.equals(dashboardInfo.getString("groupId"))) {
                dashboardInfoList.put(dashboardInfo);
            }
        }
        return dashboardInfoList;
    }
}
