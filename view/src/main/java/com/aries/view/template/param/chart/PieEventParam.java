/*
 * Adds the "eventLevelList" level filter to the pie error parameters, so error types, group
 * condition and levels must all be present.
 */
package com.aries.view.template.param.chart;

import com.aries.view.template.param.OidMap;
import com.aries.view.template.param.SearchLevel;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Pie(Event) Extends Display
 *
 */
public class PieEventParam extends PieErrorParam {

    public final SearchLevel level;

    public PieEventParam(JSONObject o, OidMap config) throws JSONException {
        super(o, config);
        level = new SearchLevel(o);
    }
}
