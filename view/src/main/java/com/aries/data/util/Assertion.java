package com.aries.data.util;

/** The view server's name for {@link aries.util.Assertion}. */
public class Assertion {
	private Assertion() {
	}

	public static void check(boolean condition, String message) {
		aries.util.Assertion.check(condition, message);
	}
}
