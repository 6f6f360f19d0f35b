/*
 * Resolves a component's object type and group data, either taken as given or rebuilt from an OID
 * configuration.
 */
package com.aries.view.template.param;

import com.aries.view.util.JSONUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * OID Data Class
 *
 */
public class OidData {

    public final String group;
    public final byte otype;

    public OidData(JSONObject o, OidMap config) throws JSONException {

        otype = (byte) o.getInt("otype");

        if(config == null){

            group = o.getString("groupData");

        } else {

            // With a configuration, the "oidConfigMenu" value picks the map through OidMap.toMap,
            // and any "groupData" in the JSON is ignored.
            String mtype = o.getString("oidConfigMenu");

            // groupData
            group = JSONUtil.convertDomainToOids(config.toMap(mtype));
        }
    }
}
