/*
 * Keeps user-defined dashboards in a domain-scoped property store where each group id maps to one
 * JSON object, stored as the bytes of its JSON text, whose members map a dashboard key to its info
 * object. Every write reads the group's whole map, changes one member and writes the full map
 * back, so all dashboards of a group share one stored value. Reads add the group id, and in
 * listings the key, to the returned objects without writing them back.
 */
package com.aries.view.dao.file;

import com.aries.data.db.PropertyDB;
import com.aries.view.dao.UserDefineDashboardDAO;
import com.aries.view.db.DomainScopePropertyDB;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.springframework.stereotype.Repository;

@Repository
public class UserDefineDashboardDAOImpl implements UserDefineDashboardDAO {

    /**
     * One store serves every call, and the group id is the store key.
     */
    private static final PropertyDB DB = DomainScopePropertyDB.getInstance((short) 0, "userDefineDashboard");

    public void save(String key, String groupId, JSONObject dashboardInfoObj) throws JSONException {
        byte[] bytes = DB.get(groupId);
        JSONObject dashboardMap = new JSONObject();
        if (bytes != null) {
            // Bytes and text are converted with the platform default charset, both here and on
            // write.
            dashboardMap = new JSONObject(new String(bytes));
        }
        // An existing entry under the same key is replaced.
        dashboardMap.put(key, dashboardInfoObj);
        DB.put(groupId, dashboardMap.toString().getBytes());
    }

    public JSONObject read(String key, String groupId) throws JSONException {
        byte[] bytes = DB.get(groupId);
        JSONObject dashboardInfoObj = null;
        if (bytes != null) {
            // A missing group yields null, but a group without an entry for key makes
            // getJSONObject throw JSONException.
            dashboardInfoObj = new JSONObject(new String(bytes)).getJSONObject(key);
            dashboardInfoObj.put("groupId", groupId);
        }
        return dashboardInfoObj;
    }

    public void delete(String key, String groupId) throws JSONException {
        byte[] bytes = DB.get(groupId);
        if (bytes != null) {
            JSONObject dashboardMap = new JSONObject(new String(bytes));
            dashboardMap.remove(key);
            DB.put(groupId, dashboardMap.toString().getBytes());
        }
    }

    public JSONArray list(String searchGroupId, boolean isAll) throws JSONException {
        List<String> allList;
        if (isAll) {
            // All group ids in the store; with isAll false only searchGroupId is scanned, and an
            // absent group adds nothing.
            allList = DB.getKeys();
        } else {
            allList = new ArrayList<>();
            allList.add(searchGroupId);
        }
        JSONArray dashboardInfoList = new JSONArray();

        for (String groupId : allList) {
            byte[] bytes = DB.get(groupId);
            if (bytes == null) {
                continue;
            }
            JSONObject dashboardMap = new JSONObject(new String(bytes));
            Iterator<String> keys = dashboardMap.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                JSONObject dashboardInfo = dashboardMap.getJSONObject(key);
                dashboardInfo.put("groupId", groupId);
                dashboardInfo.put("key", key);
                dashboardInfoList.put(dashboardInfo);
            }
        }

        return dashboardInfoList;
    }
}
