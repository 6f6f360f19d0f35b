package aries.util;

import java.nio.charset.Charset;

public class CharSet {
	private static final Charset UTF8 = Charset.forName("UTF-8");

	public static byte[] getBytes(String s) {
		return s == null ? new byte[0] : s.getBytes(UTF8);
	}

	public static String getString(byte[] b) {
		return getString(b, 0, b.length);
	}

	public static String getString(byte[] b, int offset, int len) {
		return new String(b, offset, len, UTF8);
	}
}
