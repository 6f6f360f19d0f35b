package aries.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/** Local-time date texts: days as yyyyMMdd, timestamps as yyyy-MM-dd HH:mm:ss.SSS. */
public class DateUtil {

    private DateUtil() {
    }

    public static String format(long time, String pattern) {
        return new SimpleDateFormat(pattern).format(new Date(time));
    }

    public static String getYYYYMMDD(long time) {
        return format(time, "yyyyMMdd");
    }

    public static String getCurrentYYYYMMDD() {
        return getYYYYMMDD(System.currentTimeMillis());
    }

    /** The time of day as HHmmss. */
    public static String getCurrentTimeString() {
        return format(System.currentTimeMillis(), "HHmmss");
    }

    public static String getTimestampString(long time) {
        return format(time, "yyyy-MM-dd HH:mm:ss.SSS");
    }

    public static String getTimestampString(long time, boolean secondsOnly) {
        return secondsOnly ? format(time, "yyyy-MM-dd HH:mm:ss") : getTimestampString(time);
    }

    public static String getCurrentTimestampString() {
        return getTimestampString(System.currentTimeMillis());
    }

    /** The start (00:00:00.000) of the day that holds the time. */
    public static long getDayStart(long time) {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(time);
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c.getTimeInMillis();
    }

    /** The start of the day given as yyyyMMdd. */
    public static long getDayStart(String yyyyMMdd) {
        try {
            return new SimpleDateFormat("yyyyMMdd").parse(yyyyMMdd).getTime();
        } catch (ParseException e) {
            throw new IllegalArgumentException("not a yyyyMMdd date: " + yyyyMMdd, e);
        }
    }
}
