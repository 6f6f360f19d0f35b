package com.aries.view.util;

import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;

/** Short random keys (letters and digits) for long texts such as tokens; the same text keeps its key. */
public class URLShortener {
	private static final char[] CHARS = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789".toCharArray();
	private final SecureRandom random = new SecureRandom();
	private final Map<String, String> keyOf = new HashMap<>();
	private final Map<String, String> textOf = new HashMap<>();
	private final int keyLength;
	private final String domain;

	public URLShortener(int keyLength, String domain) {
		this.keyLength = keyLength;
		this.domain = domain;
	}

	public String shortenURL(String text) {
		String key = keyOf.get(text);
		if (key == null) {
			do {
				StringBuilder sb = new StringBuilder(keyLength);
				for (int i = 0; i < keyLength; i++) sb.append(CHARS[random.nextInt(CHARS.length)]);
				key = sb.toString();
			} while (textOf.containsKey(key));
			keyOf.put(text, key);
			textOf.put(key, text);
		}
		return domain + key;
	}
}
