/*
 * Line chart base whose conditions list each subclass fills through updateConditions during
 * construction.
 */
package com.aries.view.template.param.chart;

import com.aries.view.template.param.Condition;
import com.aries.view.template.param.OidMap;
import com.aries.view.template.param.proc.ConditionProc;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Line Base Class
 *
 */
public abstract class LineBaseParam extends BaseParam implements ConditionProc {

    /**
     * The field initializer runs right after super(o) and before updateConditions, so the list
     * already exists when a subclass appends to it.
     */
    public final List<Condition> conditions = new ArrayList<>();

    LineBaseParam(JSONObject o, OidMap config) throws JSONException {
        super(o);
        updateConditions(o, config);
    }
}
