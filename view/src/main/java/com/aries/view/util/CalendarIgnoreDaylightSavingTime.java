package com.aries.view.util;

import java.util.TimeZone;

/** Days and hours in the local time zone's standard offset, so that every day has 24 hours. */
public class CalendarIgnoreDaylightSavingTime {
	private static final long HOUR = 60 * 60 * 1000L;
	private static final long DAY = 24 * HOUR;

	private static long offset() {
		return TimeZone.getDefault().getRawOffset();
	}

	/** start of the day (month 1-12) */
	public static long getDayStartTime(int year, int month, int day) {
		return java.time.LocalDate.of(year, month, day).toEpochDay() * DAY - offset();
	}

	public static long getTodayStartTime() {
		long local = System.currentTimeMillis() + offset();
		return local - Math.floorMod(local, DAY) - offset();
	}

	/** hour of the day, 0-23 */
	public static int getHour(long time) {
		return (int) (Math.floorMod(time + offset(), DAY) / HOUR);
	}

	public static int getCurrentHour() {
		return getHour(System.currentTimeMillis());
	}
}
