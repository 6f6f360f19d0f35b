/*
 * Adds OID data to the base chart parameters for bar and pie charts, passing the optional OID
 * configuration through to OidData.
 */
package com.aries.view.template.param.chart;

import com.aries.view.template.param.OidData;
import com.aries.view.template.param.OidMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Bar(Simple) Base Class
 *
 */
public abstract class BarBaseParam extends BaseParam {

    public final OidData oidData;

    BarBaseParam(JSONObject o, OidMap config) throws JSONException {
        super(o);
        oidData = new OidData(o, config);
    }
}
