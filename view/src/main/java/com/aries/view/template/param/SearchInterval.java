/*
 * Derives a search interval length from "intervalInMinute".
 */
package com.aries.view.template.param;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Interval Class
 *
 */
public class SearchInterval {

    public final boolean isAll;
    public final long value;

    public SearchInterval(JSONObject o) throws JSONException {

        isAll = o.getString("intervalInMinute").equals("all");

        // "all" spans end minus start; otherwise minutes become milliseconds, so "5" gives
        // 5*60*1000 = 300000.
        value = isAll ? o.getLong("end") - o.getLong("start")
                : (Long.parseLong(o.getString("intervalInMinute")) * 60 * 1000);
    }
}
