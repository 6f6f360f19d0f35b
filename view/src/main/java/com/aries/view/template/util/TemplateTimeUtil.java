package com.aries.view.template.util;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/** The time ranges and intervals of the report templates. */
public class TemplateTimeUtil {
	private static final long MINUTE = 60 * 1000L;
	private static final long HOUR = 60 * MINUTE;
	private static final long DAY = 24 * HOUR;

	public static String format(long time, String pattern) {
		return new SimpleDateFormat(pattern).format(new Date(time));
	}

	public static String formatLong(long time) {
		return format(time, "yyyy-MM-dd HH:mm:ss");
	}

	/** The row time of an interval: its start, and its end when the interval is shorter than a day. */
	public static String formatLong(long startTime, long interval) {
		if (interval >= DAY) {
			return format(startTime, "yyyy-MM-dd");
		}
		return format(startTime, "yyyy-MM-dd HH:mm") + "~" + format(startTime + interval, "HH:mm");
	}

	/** Points of a line chart: by 5 minutes up to 6 hours, 10 minutes up to a day, an hour up to 7 days, else a day. */
	public static long createLineChartInterval(long startTime, long endTime) {
		long duration = endTime - startTime;
		if (duration <= 6 * HOUR) return 5 * MINUTE;
		if (duration <= DAY) return 10 * MINUTE;
		if (duration <= 7 * DAY) return HOUR;
		return DAY;
	}

	/** Bars of a bar chart: by hour up to a day, else by day. */
	public static long createBarChartInterval(long startTime, long endTime) {
		return endTime - startTime <= DAY ? HOUR : DAY;
	}

	/**
	 * The searched metric values start at the midnight of the first day; the chart starts at the start hour:
	 * the index of the first value shown.
	 */
	public static int getStartIndexForMetricsData(long interval, int startHour) {
		if (interval <= 0 || interval >= DAY) {
			return 0;
		}
		return (int) (startHour * HOUR / interval);
	}

	/** Yesterday, from the start hour to the end hour (0-24). */
	public static long[] getYesterDay(long current, int startHour, int endHour) {
		long day = dayStart(current, -1);
		return new long[] {day + startHour * HOUR, day + endHour * HOUR};
	}

	/** Last week, from its day of week s to its day of week e (Calendar: 1 Sunday ... 7 Saturday), whole days. */
	public static long[] getWeek(long current, int startDayOfWeek, int endDayOfWeek) {
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(dayStart(current, -7));
		c.add(Calendar.DAY_OF_MONTH, Calendar.SUNDAY - c.get(Calendar.DAY_OF_WEEK));
		long sunday = c.getTimeInMillis();
		Calendar start = Calendar.getInstance();
		start.setTimeInMillis(sunday);
		start.add(Calendar.DAY_OF_MONTH, startDayOfWeek - Calendar.SUNDAY);
		Calendar end = Calendar.getInstance();
		end.setTimeInMillis(sunday);
		end.add(Calendar.DAY_OF_MONTH, endDayOfWeek - Calendar.SUNDAY + 1);
		return new long[] {start.getTimeInMillis(), end.getTimeInMillis()};
	}

	/** The whole last month. */
	public static long[] getMonth(long current) {
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(dayStart(current, 0));
		c.set(Calendar.DAY_OF_MONTH, 1);
		long end = c.getTimeInMillis();
		c.add(Calendar.MONTH, -1);
		return new long[] {c.getTimeInMillis(), end};
	}

	/** From the midnight s days ago to the midnight e days ago. */
	public static long[] getDDay(long current, int startDaysAgo, int endDaysAgo) {
		return new long[] {dayStart(current, -startDaysAgo), dayStart(current, -endDaysAgo)};
	}

	private static long dayStart(long time, int addDays) {
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(time);
		c.set(Calendar.HOUR_OF_DAY, 0);
		c.set(Calendar.MINUTE, 0);
		c.set(Calendar.SECOND, 0);
		c.set(Calendar.MILLISECOND, 0);
		c.add(Calendar.DAY_OF_MONTH, addDays);
		return c.getTimeInMillis();
	}
}
