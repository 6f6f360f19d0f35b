package com.aries.view.template.param.proc;

import com.aries.view.template.param.OidMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Condition Proc
 *
 */
public interface ConditionProc {
    /**
     * Builds the conditions from the request, applying the OID configuration when one is given
     * @param o component JSON
     * @param config OID configuration, or null
     * @throws JSONException
     */
    void updateConditions(JSONObject o, OidMap config) throws JSONException;
}
