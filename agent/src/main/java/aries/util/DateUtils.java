package aries.util;

import java.util.Calendar;
import java.util.Date;

/** Calendar arithmetic in local time; months are 1 to 12. */
public class DateUtils {

    private DateUtils() {
    }

    /** The number of days of the month. */
    public static int getMaximum(int year, int month) {
        Calendar c = Calendar.getInstance();
        c.clear();
        c.set(year, month - 1, 1);
        return c.getActualMaximum(Calendar.DAY_OF_MONTH);
    }

    public static Date compactDate(int year, int month, int day) {
        return compactDate(year, month, day, 0);
    }

    /** The given hour of the day; 24 is the start of the next day. */
    public static Date compactDate(int year, int month, int day, int hour) {
        Calendar c = Calendar.getInstance();
        c.clear();
        c.set(year, month - 1, day, hour, 0, 0);
        return c.getTime();
    }

    /** The start of the day, or its last millisecond when endOfDay. */
    public static Date compactDate(int year, int month, int day, boolean endOfDay) {
        return endOfDay ? new Date(compactDate(year, month, day, 24).getTime() - 1) : compactDate(year, month, day);
    }

    /** The start of the day the given number of days before yyyyMMdd. */
    public static Date beforeDate(String yyyyMMdd, int days) {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(DateUtil.getDayStart(yyyyMMdd));
        c.add(Calendar.DAY_OF_MONTH, -days);
        return c.getTime();
    }
}
