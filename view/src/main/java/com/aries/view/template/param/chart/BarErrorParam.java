/*
 * Extends the bar parameters with an error-type filter that is parsed from the same JSON after the
 * base fields, so "errorTypes" is required.
 */
package com.aries.view.template.param.chart;

import com.aries.view.template.param.OidMap;
import com.aries.view.template.param.SearchError;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Bar(Error) Extends Display
 *
 */
public class BarErrorParam extends BarBaseParam {

    public final SearchError error;

    public BarErrorParam(JSONObject o, OidMap config) throws JSONException {
        super(o, config);
        error = new SearchError(o);
    }
}
