/*
 * Builds line chart conditions from "request", one per item; with an OID configuration, each
 * item's groupData is rebuilt from the map that its mtype selects.
 */
package com.aries.view.template.param.chart;

import com.aries.view.template.param.Condition;
import com.aries.view.template.param.OidMap;
import com.aries.view.util.JSONUtil;

import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Line(Multi Domain) Extends Display
 *
 */
public class LineMultiDomainParam extends LineBaseParam {

    public LineMultiDomainParam(JSONObject o, OidMap config) throws JSONException {
        super(o, config);
    }

    @Override
    public void updateConditions(JSONObject o, OidMap config) throws JSONException {

        JSONArray request = o.optJSONArray("request");
        if(config != null) {
            for (int i = 0; i < request.length(); i++) {
                JSONObject item = request.getJSONObject(i);
                String mtype = item.getString("mtype");
                Map<Short, Set<Integer>> oidMap = config.toMap(mtype);
                // The put writes into the JSONObject held by the caller's array, so the input JSON
                // keeps the rewritten groupData after construction.
                item.put("groupData", JSONUtil.convertDomainToOids(oidMap));
            }
        }

        // Without a configuration, each item must already carry groupData, which Condition
        // requires.
        for (int i = 0; i < request.length(); i++) {
            conditions.add(new Condition(request.getJSONObject(i)));
        }
    }
}
