/*
 * Holds one query condition read from a JSON object; a missing key throws JSONException.
 */
package com.aries.view.template.param;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Condition Data Class
 *
 */
public class Condition{

    public final String groupData;
    public final String mtype;
    public final byte otype;
    public final short metrics;

    public Condition(JSONObject o) throws JSONException {
        groupData = o.getString("groupData");
        mtype = o.getString("mtype");
        // Narrowing casts keep only the low bits, so an otype of 300 becomes 44.
        otype = (byte) o.getInt("otype");
        metrics = (short) o.getInt("metrics");
    }
}
