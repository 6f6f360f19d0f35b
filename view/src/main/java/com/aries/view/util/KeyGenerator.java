package com.aries.view.util;

import java.security.SecureRandom;

/** Keys for stored articles, files, documents and comments. */
public class KeyGenerator {
	private static final SecureRandom random = new SecureRandom();

	public static String generatorKey() {
		return generatorKey(Long.toString(System.currentTimeMillis(), 36));
	}

	/** the seed followed by six random base-36 characters */
	public static String generatorKey(String seed) {
		StringBuilder sb = new StringBuilder(seed);
		for (int i = 0; i < 6; i++) sb.append(Character.forDigit(random.nextInt(36), 36));
		return sb.toString();
	}
}
