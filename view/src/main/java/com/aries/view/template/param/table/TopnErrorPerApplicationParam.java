/*
 * Parameter for a top-N errors per application table. It reads errorTopN, which defaults to 5 when
 * absent, and the required applicationTopN, then builds OidData from the same JSON and config.
 */
package com.aries.view.template.param.table;

import com.aries.view.template.param.OidData;
import com.aries.view.template.param.OidMap;

import org.json.JSONException;
import org.json.JSONObject;

public class TopnErrorPerApplicationParam extends SearchBaseParam {

	public final int errorTopN;
	public final int applicationTopN;
	public final OidData oidData;
	
	public TopnErrorPerApplicationParam(JSONObject o, OidMap config) throws JSONException {
		super(o, config);
		errorTopN = o.has("errorTopN") ? o.getInt("errorTopN") : 5;
		applicationTopN = o.getInt("applicationTopN");
		oidData = new OidData(o, config);
	}
}
