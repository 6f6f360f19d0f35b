package com.aries.view.util;

public class StringUtils {

	public static boolean isEmpty(String s) {
		return s == null || s.isEmpty();
	}

	/** index of the first element equal to target, or -1 */
	public static int linearSearch(String[] array, String target) {
		if (array == null) return -1;
		for (int i = 0; i < array.length; i++) {
			if (array[i] != null && array[i].equals(target)) return i;
		}
		return -1;
	}

	/** index of the first element that starts with prefix, or -1 */
	public static int indexOfIfStartswith(String[] array, String prefix) {
		if (array == null || prefix == null) return -1;
		for (int i = 0; i < array.length; i++) {
			if (array[i] != null && array[i].startsWith(prefix)) return i;
		}
		return -1;
	}

	/** s followed by spaces up to length characters */
	public static String rightPad(String s, int length) {
		StringBuilder sb = new StringBuilder(s == null ? "" : s);
		while (sb.length() < length) sb.append(' ');
		return sb.toString();
	}
}
