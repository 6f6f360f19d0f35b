/*
 * Adds an error-type filter and a label type, taken from "groupCondition", to the pie chart's OID
 * data parameters.
 */
package com.aries.view.template.param.chart;

import com.aries.view.template.param.OidMap;
import com.aries.view.template.param.SearchError;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Pie(Error) Extends Display
 *
 */
public class PieErrorParam extends BarBaseParam {

    public final SearchError error;
    public final String labelType;

    public PieErrorParam(JSONObject o, OidMap config) throws JSONException {
        super(o, config);
        error = new SearchError(o);
        // This key is required; a missing key throws JSONException.
        labelType = o.getString("groupCondition");
    }
}
