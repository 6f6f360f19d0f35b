/*
 * Adds a required chart title to the component fields; the constructor is package-private, so only
 * classes in this package can extend it.
 */
package com.aries.view.template.param.chart;

import com.aries.view.template.param.Component;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Chart Base Class
 *
 */
public abstract class BaseParam extends Component {

    public final String title;

    BaseParam(JSONObject o) throws JSONException {
        super(o);
        title = o.getString("title");
    }
}
