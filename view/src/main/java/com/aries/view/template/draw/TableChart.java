/*
 * Builds HTML tables as DomUtil trees for template output. drawTable produces the table element
 * and its header row, and drawBody produces a tbody from JSON rows keyed by column name. Styles
 * are looked up in a map by the keys table, th, td and align.
 */
package com.aries.view.template.draw;

import com.aries.view.template.util.TemplateServiceUtil;
import com.aries.view.ui.util.DomUtil;

import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TableChart {
    @Deprecated
    public static DomUtil drawTable(Map<String, String> styles, String[] columns, String[] sizes) throws JSONException {
        DomUtil table = new DomUtil("table", new JSONObject());
        table.put("style", styles.get("table"));
        DomUtil thead = table.append("thead");
        DomUtil head = thead.append("tr");

        for (int i = 0; i < columns.length; i++) {
            DomUtil th = head.append("th", new JSONObject()).put("style", styles.get("th")).textNode(columns[i]);
            // A width is set only for columns that sizes covers; a null size becomes auto.
            if (sizes != null && i < sizes.length) th.put("width", sizes[i] == null ? "auto" : sizes[i]);
        }
        return table;
    }

    @Deprecated
    public static DomUtil drawBody(JSONArray result, String[] columns, Map<String, String> styles, int maxRow, boolean isSample) throws JSONException {
        DomUtil tbody = new DomUtil("tbody");
        String tdCss = styles.get("td");

        int cnt = result.length();
        // Sample mode asks for 10 rows, otherwise min(cnt, maxRow); the next line caps either
        // result at cnt, so 4 rows in sample mode still draw 4.
        int len = isSample ? 10 : (cnt > maxRow ? maxRow : cnt);

        if (cnt < len) len = cnt;

        for (int i = 0; i < len; i++) {
            JSONObject row = result.getJSONObject(i);
            DomUtil tr = tbody.append("tr");

            for (int j = 0; j < columns.length; j++) {
                // The first column is written as raw text and must exist in the row. Other columns
                // are number-formatted, a missing value falls back to empty(isSample), and a
                // formatted -1 is blanked.
                if (j == 0) {
                    tr.append("td").put("style", tdCss).textNode(row.getString(columns[j]));
                } else {
                    String value = TemplateServiceUtil.number(row.optString(columns[j], empty(isSample)));
                    if ("-1".equals(value)) value = "";

                    DomUtil td = tr.append("td").put("style", tdCss).textNode(value);

                    if (styles.containsKey("align")) {
                        td.put("align", styles.get("align"));
                    }
                }
            }
        }

        return tbody;
    }

    /**
     * Placeholder for missing cells: four spaces in sample mode, otherwise the HTML non-breaking
     * space entity.
     */
    public static String empty(boolean isSample) {
        return isSample ? "    " : "&nbsp;";
    }
}
