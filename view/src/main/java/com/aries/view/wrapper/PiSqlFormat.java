/*
 * Formats a profiled SQL execution for two outputs: getFormat builds an indented multi-line text
 * block and getFormatCsv builds a CSV-ready variant. Both start with a label for the execute
 * method and add the elapsed time when it is positive. They then add the SQL text resolved from
 * the TYPE_MAP by key, optional inline (param1) and bound (param2) parameter lines, and the DB
 * session id when it is not negative. Parameters are extracted from the SQL text using the
 * language type given at construction. profileText returns empty, so display goes through the
 * getFormat methods.
 */
package com.aries.view.wrapper;

import aries.lang.INT;
import aries.lang.TYPE;
import aries.lang.TYPE_MAP;
import aries.lang.profile.BoundParameter;
import aries.lang.profile.InlineParameter;
import aries.util.StringUtils;

import com.aries.data.lang.profile.PiSql;

public class PiSqlFormat implements PiDataFormat {

	private PiSql sql;
	private TYPE_MAP map;
	private final byte languageType;

	public PiSqlFormat(PiSql sql, TYPE_MAP map, final byte languageType) {
		this.sql = sql;
		this.map = map;
		this.languageType = languageType;
	}

	public String profileText() {
		return "";
	}

	/**
	 * A parameter line is added only when its flag is set and its joined list is non-empty. Lines
	 * are separated by CRLF and indented by a fixed run of spaces so the SQL, params and session
	 * line up under the label.
	 */
	public String getFormat(final boolean is_inline_params, final boolean is_bound_params) {
		StringBuilder format = new StringBuilder();
		format.append(toString(this.sql.executeMethod));

		if(this.sql.time > 0) {
			format.append(String.format(" [%,d ms]", this.sql.time));
		}

		format.append(String.format("\r\n%s", "                                   " + getKeyValue()));
		String sql = getKeyValue();
		String param1 = constructParam1String(sql);
		String param2 = constructParam2String(sql);

		if(param1.length() > 0 && is_inline_params) {
			format.append(String.format("\r\n                                   param1:[%s]", param1));
		}
		if(param2.length() > 0 && is_bound_params) {
			format.append(String.format("\r\n                                   param2:[%s]", param2));
		}
		// A value of -1 or less means no session and adds no line, while 0 or more prints as
		// "session:[n]".
		if (this.sql.dbSessionIdOrN1 > -1) {
			format.append(String.format("\r\n                                   session:[%s]",this.sql.dbSessionIdOrN1));
		}
		return format.toString();
	}

	/**
	 * Has the same line order as getFormat but no indentation. The SQL text is passed through
	 * escapeCsvText so quotes are doubled and line breaks become spaces, keeping the statement on
	 * one line. This method does not add surrounding quotes itself.
	 */
	public String getFormatCsv(boolean is_inline_params, boolean is_bound_params) {
		String sql = getKeyValue();
		String param1 = constructParam1String(sql);
		String param2 = constructParam2String(sql);
		StringBuilder format = new StringBuilder();
		format.append(toString(this.sql.executeMethod));

		if(this.sql.time > 0) {
			format.append(String.format(" [%,d ms]", this.sql.time));
		}

		format.append(String.format("\r\n%s", escapeCsvText(sql)));
		if(param1.length() > 0 && is_inline_params) {
			format.append(String.format("\r\nparam1:[%s]", param1));
		}
		if(param2.length() > 0 && is_bound_params) {
			format.append(String.format("\r\nparam2:[%s]", param2));
		}
		if (this.sql.dbSessionIdOrN1 > -1) {
			format.append(String.format("\r\nsession:[%s]",this.sql.dbSessionIdOrN1));
		}
		return format.toString();
	}

	/**
	 * Joins the inline parameter values with commas, giving an empty string when there are none.
	 * If the joined text holds both '<' and '>', every tag-like span is removed, so "a,<b>c"
	 * becomes "a,c".
	 */
	private String constructParam1String(String sql) {
		String result = "";
		InlineParameter[] inline = this.sql.getInlineParametersOrNull(sql, languageType);
		if (inline != null) {
			String[] values = new String[inline.length];
			for (int i = 0; i < values.length; i++) {
				values[i] = inline[i].value;
			}
			result = StringUtils.arrayToString(values, ",");
		}
		if(result.contains("<") && result.contains(">")) {
			result = result.replaceAll("<[^>]*>", "");
		}
		return result;
	}

	/**
	 * Each bound parameter becomes key=value, so keys 1 and 2 with values x and y give "1=x,2=y".
	 * Tag-like "<...>" spans are stripped in the same way as for the inline parameters.
	 */
	private String constructParam2String(String sql) {
		String result = "";
		BoundParameter[] bound = this.sql.getBoundParametersOrNull(sql, languageType);
		if (bound != null) {
			String[] parts = new String[bound.length];
			for (int i = 0; i < parts.length; i++) {
				parts[i] = bound[i].key + "=" + bound[i].value;
			}
			result = StringUtils.arrayToString(parts, ",");
		}
		if(result.contains("<") && result.contains(">")) {
			result = result.replaceAll("<[^>]*>", "");
		}
		return result;
	}

	private String escapeCsvText(String text) {
		String newText = text;
		newText = newText.replaceAll("\"", "\"\"");
		// Because \r\n is tried first, a CRLF becomes a single space rather than two.
		newText = newText.replaceAll("(\r\n|\r|\n|\n\r)", " ");
		return newText;
	}

	/**
	 * Maps the execute method code to a label. Any code not listed throws RuntimeException, so
	 * getFormat and getFormatCsv fail for such a record.
	 */
	public static String toString(byte sqlXType) {
		switch(sqlXType) {
			case 3:
			case 7:
			case 12:
				return "SQL-EXECUTE";
			case 1:
			case 5:
			case 11:
				return "SQL-EXECUTE-QUERY";
			case 2:
			case 6:
				return "SQL-EXECUTE-UPDATE";
			case 4:
			case 8:
				return "SQL-EXECUTE-BATCH";
			default:
				throw new RuntimeException("Unknown Type: " + sqlXType);
		}
	}

	public String getKeyValue() {
		// Unlike the method and external call wrappers, a missing map or entry yields an empty
		// string rather than "NULL".
		TYPE dto = this.map != null ? this.map.get(new INT(this.sql.key)) : null;
		return dto != null ? dto.getStringValue() : "";
	}

	public int getType() {
		return sql.type;
	}

	public PiSql getData() {
		return sql;
	}

	public int getIdx() {
		return sql.idx;
	}

	public int getPIdx() {
		return sql.pidx;
	}

	public long getSTime() {
		return sql.stime;
	}

	public long getTime() {
		return sql.time;
	}

	public long getCPU() {
		return sql.cpu;
	}

	public long getSCPU() {
		return sql.scpu;
	}

}
