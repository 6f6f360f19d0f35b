package com.aries.view.ui.util;

import org.json.JSONArray;
import org.json.JSONException;

public class JSONUtil {
	/** The items' texts separated by the separator. */
	public static String join(JSONArray list, String separator) throws JSONException {
		StringBuilder sb = new StringBuilder();
		for (int i = 0, len = list.length(); i < len; i++) {
			if (i > 0) {
				sb.append(separator);
			}
			sb.append(list.get(i));
		}
		return sb.toString();
	}
}
