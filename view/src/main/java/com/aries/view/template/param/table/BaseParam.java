/*
 * Abstract base for table parameters parsed from a JSON object; it requires an integer maxRow
 * after the parent reads its part.
 */
package com.aries.view.template.param.table;

import com.aries.view.template.param.Component;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class BaseParam extends Component {

	public final int maxRow;
	
	BaseParam(JSONObject o) throws JSONException {
		super(o);
		maxRow = o.getInt("maxRow");
	}
}
