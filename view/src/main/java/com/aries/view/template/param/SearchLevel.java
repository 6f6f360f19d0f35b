/*
 * Reads the "eventLevelList" array into a byte array in JSON order; a missing array throws
 * JSONException.
 */
package com.aries.view.template.param;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Search Level Class
 *
 */
public class SearchLevel {

    public final byte[] types;

    public SearchLevel(JSONObject o) throws JSONException {
        JSONArray typeArr = o.getJSONArray("eventLevelList");
        byte[] tmpTypeArr = new byte[typeArr.length()];

        for (int i = 0; i < typeArr.length(); i++){
            // Casting to byte keeps the low 8 bits, so 256 becomes 0.
            tmpTypeArr[i] = (byte) typeArr.getInt(i);
        }

        types = tmpTypeArr;
    }

}
