/*
 * Assembles the JSON specification for line, bar and pie charts. Each builder starts from the
 * shared fields title, data, stime, etime and theme. It then adds a brush naming the chart kind
 * and a series object whose keys each map to an object with a text label.
 */
package com.aries.view.template.draw;

import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SVGChart {
    public static JSONObject createLineData(String title, long stime, long etime, String theme, JSONObject series, JSONArray data) throws JSONException {
        JSONObject result = getCommonData(title, stime, etime, theme, data);

        result.put("brush", "line");
        result.put("series", series);

        return result;
    }

    public static JSONObject createBarData(String title, long stime, long etime, String theme, String columnKey, JSONArray data) throws JSONException {
        JSONObject result = getCommonData(title, stime, etime, theme, data);

        JSONObject series = new JSONObject();
        series.put(columnKey, new JSONObject());
        series.getJSONObject(columnKey).put("text", columnKey);

        result.put("brush", "bar");
        result.put("series", series);

        return result;
    }

    public static JSONObject createPieData(String title, long stime, long etime, String theme, JSONArray data) throws JSONException {
        JSONObject result = getCommonData(title, stime, etime, theme, data);
        JSONObject series = new JSONObject();

        // Series come from the keys of the first data row only, so data must hold at least one row
        // or getJSONObject(0) throws a JSONException; keys that appear only in later rows get no
        // series.
        JSONObject row = data.getJSONObject(0);
        Iterator iterator = row.keys();
        while (iterator.hasNext()) {
            String key = (String) iterator.next();
            series.put(key, new JSONObject());
            series.getJSONObject(key).put("text", key);
        }

        result.put("brush", "pie");
        result.put("series", series);

        return result;
    }

    private static JSONObject getCommonData(String title, long stime, long etime, String theme, JSONArray data) throws JSONException {
        JSONObject result = new JSONObject();

        result.put("title", title);
        result.put("data", data);
        result.put("stime", stime);
        result.put("etime", etime);
        // An empty theme is stored as an empty string; any other value must parse as a JSON object
        // or the constructor throws a JSONException.
        result.put("theme", theme.equals("") ? "" : new JSONObject(theme));

        return result;
    }
}
