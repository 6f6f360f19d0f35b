package aries.util;

import aries.enums.DateTimeFormatList;

import java.util.Date;

/** Conversions between times, dates and the yyyyMMdd day text. */
public class DateConvertor {

    private DateConvertor() {
    }

    /** Today as yyyyMMdd. */
    public static String getDateFormat() {
        return DateUtil.getCurrentYYYYMMDD();
    }

    public static String getDateFormat(long time) {
        return DateUtil.getYYYYMMDD(time);
    }

    public static String getDateFormat(Date date) {
        return DateUtil.getYYYYMMDD(date.getTime());
    }

    /** The start of the day given as yyyyMMdd. */
    public static Date getDateFormat(String yyyyMMdd) {
        return convertToDate(yyyyMMdd);
    }

    public static Date convertToDate(String yyyyMMdd) {
        return new Date(DateUtil.getDayStart(yyyyMMdd));
    }

    public static String getDateFormat(long time, DateTimeFormatList format) {
        return DateUtil.format(time, format.getPattern());
    }

    /** The current time in the format. */
    public static String getDateFormat(DateTimeFormatList format) {
        return getDateFormat(System.currentTimeMillis(), format);
    }
}
