/*
 * Holds a SQL statement and its bound parameter values for the API. Raw profile data is turned
 * into displayable text as it is set.
 */
package com.aries.view.api.data;

import aries.lang.profile.BoundParameter;
import aries.lang.profile.InlineParameter;

import com.aries.view.plan.parser.SqlParser;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PiSqlData {

	private String sql;

	public String getSql() {
		return sql;
	}

	/**
	 * Builds one map per inline parameter with the keys "value" and "charIndex", then stores the
	 * text SqlParser returns. A null inlines array passes null to the parser, and an empty one
	 * passes an empty list.
	 */
	public void setSql(String sql, InlineParameter[] inlines) {
		SqlParser parser = new SqlParser(sql);
		// inline parameter values with their character positions, handed to the parser
		List<Map<String, Object>> inlineList = null;
		if (inlines != null) {
			inlineList = new ArrayList<>();
			for (InlineParameter inline : inlines) {
				Map<String, Object> map = new HashMap<>();
				map.put("value", inline.value);
				map.put("charIndex", inline.charIndexOrN1);
				inlineList.add(map);
			}
		}
		this.sql = parser.run(inlineList, null);
	}

	private String[] parameter;

	public String[] getParameter() {
		return parameter;
	}

	/**
	 * Copies each bound parameter's value into a new String array. A null argument leaves any
	 * earlier array in place.
	 */
	public void setParameter(BoundParameter[] value) {
		if (value != null) {
			String[] boundStr = new String[value.length];
			for (int i = 0; i < value.length; i++) {
				boundStr[i] = value[i].value;
			}
			this.parameter = boundStr;
		}
	}

}
