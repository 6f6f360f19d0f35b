package com.aries.view.util;

/** The select boxes of the date and time tag. */
public class HtmlUtils {

	/** months 1-12, the given one selected */
	public static String selectMonth(String name, int month) {
		return select(name, 1, 12, 1, month);
	}

	/** hours 00-23, the given one selected */
	public static String selectHH(String name, int hour) {
		return select(name, 0, 23, 1, hour);
	}

	/** minutes 00-50 in steps of 10 */
	public static String selectMM(String name) {
		return select(name, 0, 50, 10, 0);
	}

	private static String select(String name, int from, int to, int step, int selected) {
		StringBuilder sb = new StringBuilder("<select name=\"").append(name).append("\" id=\"").append(name).append("\">");
		for (int i = from; i <= to; i += step) {
			String text = i < 10 ? "0" + i : String.valueOf(i);
			sb.append("<option value=\"").append(text).append('"').append(i == selected ? " selected" : "").append('>').append(text).append("</option>");
		}
		return sb.append("</select>").toString();
	}
}
