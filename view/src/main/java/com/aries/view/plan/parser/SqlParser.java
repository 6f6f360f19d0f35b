package com.aries.view.plan.parser;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

/**
 * Puts the parameter values back into an SQL text as the agent keeps it: a string literal is kept as '$',
 * a number as #, each at the char index of its inline parameter; a bound parameter stands as ? between its
 * start and end char index.
 */
public class SqlParser {
	private static final int STRING_TYPE = 1;
	private static final int NUMBER_TYPE = 2;

	private final String sql;

	public SqlParser(String sql) {
		this.sql = sql == null ? "" : sql;
	}

	public String getSql() {
		return sql;
	}

	/**
	 * @param inlineParams maps with "value" and "charIndex", or null
	 * @param bindParams maps with "type", "value", "charIndex" and "endCharIndex", or null to keep the ?s
	 */
	public String run(List<Map<String, Object>> inlineParams, List<Map<String, Object>> bindParams) {
		List<Object[]> replaces = new ArrayList<>();
		if (inlineParams != null) {
			for (Map<String, Object> p : inlineParams) {
				int at = intOf(p.get("charIndex"), -1);
				if (at < 0 || at >= sql.length()) {
					continue;
				}
				String value = p.get("value") == null ? "" : p.get("value").toString();
				char c = sql.charAt(at);
				if (c == '$') {
					replaces.add(new Object[] {at, at + 1, value.replace("'", "''")});
				} else if (c == '#') {
					replaces.add(new Object[] {at, at + 1, value});
				}
			}
		}
		if (bindParams != null) {
			for (Map<String, Object> p : bindParams) {
				int start = intOf(p.get("charIndex"), -1);
				int end = intOf(p.get("endCharIndex"), start + 1);
				if (start < 0 || end <= start || end > sql.length() || sql.charAt(start) != '?') {
					continue;
				}
				replaces.add(new Object[] {start, end, literalOf(p.get("value"), intOf(p.get("type"), STRING_TYPE))});
			}
		}
		replaces.sort(Comparator.comparingInt((Object[] r) -> (Integer) r[0]).reversed());
		StringBuilder sb = new StringBuilder(sql);
		int limit = Integer.MAX_VALUE;
		for (Object[] r : replaces) {
			int start = (Integer) r[0];
			int end = (Integer) r[1];
			if (end > limit) {
				continue;
			}
			sb.replace(start, end, (String) r[2]);
			limit = start;
		}
		return sb.toString();
	}

	private static String literalOf(Object value, int type) {
		if (value == null || "null".equals(value.toString())) {
			return "NULL";
		}
		if (type == NUMBER_TYPE) {
			return value.toString();
		}
		return "'" + value.toString().replace("'", "''") + "'";
	}

	private static int intOf(Object o, int orElse) {
		if (o instanceof Number) {
			return ((Number) o).intValue();
		}
		if (o != null) {
			try {
				return Integer.parseInt(o.toString().trim());
			} catch (NumberFormatException e) {
				return orElse;
			}
		}
		return orElse;
	}
}
