/*
 * Millisecond durations and a one-second sleep interval shared as constants; MILLISECOND_PER_5MIN
 * is 60000 × 5 = 300000.
 */
package com.aries.view.constant;

public class TimeConstants {
	public static final int THREAD_SLEEP_TIME = 1000;
	public static final long MILLISECOND_OF_DAY = 86400000;
	public static final long MILLISECOND_OF_HOUR = 3600000;
	public static final long MILLISECOND_PER_1MIN = 60000;
	public static final long MILLISECOND_PER_5MIN = 60000 * 5;
	public static final long MILLISECOND_PER_10SECOND = 10000;

	private TimeConstants() {
		/* This class has just static variables. */
	}
}
