/*
 * Adds the "eventLevelList" level filter on top of the error bar parameters, so both "errorTypes"
 * and "eventLevelList" must be present.
 */
package com.aries.view.template.param.chart;

import com.aries.view.template.param.OidMap;
import com.aries.view.template.param.SearchLevel;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Bar(Event) Extends Display
 *
 */
public class BarEventParam extends BarErrorParam {

    public final SearchLevel level;

    public BarEventParam(JSONObject o, OidMap config) throws JSONException {
        super(o, config);
        level = new SearchLevel(o);
    }
}
