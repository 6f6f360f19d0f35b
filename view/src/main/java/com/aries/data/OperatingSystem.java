package com.aries.data;

/** The operating system the view server runs on. */
public class OperatingSystem {
	private static final String NAME = System.getProperty("os.name", "").toLowerCase();

	public static final boolean WINDOWS = NAME.startsWith("windows");
	public static final boolean MAC_OS_X = NAME.startsWith("mac");
}
