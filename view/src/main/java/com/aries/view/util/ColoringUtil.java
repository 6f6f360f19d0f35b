package com.aries.view.util;

import org.apache.commons.lang3.StringEscapeUtils;

/** Stack traces and code listings as HTML, with exception lines and frames marked for the view's styles. */
public class ColoringUtil {

	public static String stackColoring(String text) {
		if (text == null) return "";
		StringBuilder sb = new StringBuilder();
		for (String line : text.split("\r?\n", -1)) {
			String escaped = StringEscapeUtils.escapeHtml4(line);
			String trimmed = line.trim();
			if (trimmed.startsWith("at ")) {
				sb.append("<span class=\"stack-frame\">").append(escaped).append("</span>");
			} else if (trimmed.startsWith("Caused by") || trimmed.matches("^[\\w$.]+(Exception|Error)\\b.*")) {
				sb.append("<span class=\"stack-exception\">").append(escaped).append("</span>");
			} else {
				sb.append(escaped);
			}
			sb.append("<br>");
		}
		return sb.toString();
	}
}
