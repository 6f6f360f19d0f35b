/*
 * Builds line chart conditions from the "request" array; with an OID configuration, each request
 * item is expanded into one condition per OID.
 */
package com.aries.view.template.param.chart;

import com.aries.data.db.TypeConverter;
import com.aries.view.template.param.Condition;
import com.aries.view.template.param.OidMap;

import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Line(Multi Metrics) Extends Display
 *
 */
public class LineMetricsParam extends LineBaseParam {

    public LineMetricsParam(JSONObject o, OidMap config) throws JSONException {
        super(o, config);
    }

    @Override
    public void updateConditions(JSONObject o, OidMap config) throws JSONException {

        // The request array must be present, because a missing one yields null and the loops below
        // use it directly.
        JSONArray request = o.optJSONArray("request");
        if(config != null){
            JSONArray newRequest = new JSONArray();

            for (int i = 0; i < request.length(); i++){
                JSONObject item = request.getJSONObject(i);
                byte otype = (byte) item.getInt("otype");
                String mtype = item.getString("mtype");
                short metrics = (short) item.getInt("metrics");
                // The item's mtype must name one of the three OidMap maps, because the keySet call
                // below needs a non-null map.
                Map<Short, Set<Integer>> oidMap = config.toMap(mtype);
                for (Short sid : oidMap.keySet()){
                    int[] oids = TypeConverter.toIntArray(oidMap.get(sid));
                    for(int oid : oids){

                        JSONObject newItem = new JSONObject();
                        newItem.put("otype", otype);
                        newItem.put("mtype", mtype);
                        newItem.put("metrics", metrics);
                        // Each condition targets a single OID: id 3 with OIDs {7, 9} yields two
                        // items with groupData {"3":[7]} and {"3":[9]}, in the map's iteration
                        // order.
                        newItem.put("groupData", "{\"" + sid + "\":[" + oid + "]}");
                        newRequest.put(newItem);
                    }
                }
            }

            // Only otype, mtype and metrics from each original item survive the expansion.
            request = newRequest;
        }

        for (int i = 0; i < request.length(); i++) {
            conditions.add(new Condition(request.getJSONObject(i)));
        }
    }
}
