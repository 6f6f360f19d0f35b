/*
 * Reads the "errorTypes" array into a short array in JSON order; a missing array throws
 * JSONException.
 */
package com.aries.view.template.param;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Search Error Class
 *
 */
public class SearchError {

    public final short[] types;

    public SearchError(JSONObject o) throws JSONException {
        JSONArray typeArr = o.getJSONArray("errorTypes");
        short[] tmpTypeArr = new short[typeArr.length()];

        for (int i = 0; i < typeArr.length(); i++){
            // The cast keeps the low 16 bits, so values outside the short range wrap.
            tmpTypeArr[i] = (short) typeArr.getInt(i);
        }

        types = tmpTypeArr;
    }
}
