/*
 * Reuses the bar metrics parameters unchanged for pie charts and adds no fields or parsing of its
 * own.
 */
package com.aries.view.template.param.chart;

import com.aries.view.template.param.OidMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Pie(Metrics) Extends Display
 *
 */
public class PieMetricsParam extends BarMetricsParam {

    public PieMetricsParam(JSONObject o, OidMap config) throws JSONException {
        super(o, config);
    }
}
