/*
 * Adds a single "metrics" value, narrowed to a short, to the bar parameters that carry OID data.
 */
package com.aries.view.template.param.chart;

import com.aries.view.template.param.OidMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Bar(Metrics) Extends Display
 *
 */
public class BarMetricsParam extends BarBaseParam {

    public final short metrics;

    public BarMetricsParam(JSONObject o, OidMap config) throws JSONException {
        super(o, config);
        metrics = (short) o.getInt("metrics");
    }
}
