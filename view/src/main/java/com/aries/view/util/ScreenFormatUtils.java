/*
 * Static helpers that turn times, byte arrays, MxDef ids and numbers into display strings, using
 * the default locale and time zone.
 */
package com.aries.view.util;

import aries.def.MxDef;
import aries.lang.TYPE;

import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

public class ScreenFormatUtils {
    public static String xviewTime(long time) {
        // A new SimpleDateFormat is made per call, so no formatter is shared between threads; the
        // milliseconds follow the seconds after a space.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss SSS");
        return sdf.format(new Date(time));
    }

    public static String createString(byte[] guid) {
        // Decodes with the platform default charset; null yields an empty string.
        return guid != null ? new String(guid) : "";
    }

    public static String findMxName(int mxid) {
        return MxDef.names.getName(mxid);
    }

    public static String formatType(TYPE val) {
        // Shows the number value with at most two fraction digits.
        return formatNumber(val.getNumberValue(), 2);
    }

    public static String formatNumber(long val) {
        return NumberFormat.getInstance().format(val);
    }

    /**
     * Uses default-locale grouping and keeps at most fraction digits with HALF_EVEN rounding. In
     * an English locale, 1234.5 with fraction 0 gives 1,234, and trailing zeros are dropped.
     */
    public static String formatNumber(float val, int fraction) {
        NumberFormat format = NumberFormat.getInstance();
        format.setMaximumFractionDigits(fraction);
        return format.format(val);
    }

    public static String formatNumber(double val, int fraction) {
        NumberFormat format = NumberFormat.getInstance();
        format.setMaximumFractionDigits(fraction);
        return format.format(val);
    }

    public static void main(String[] args) {
        double d = 2.8E-45;
        System.out.println((int) d);
        System.out.println((float) d);

        System.out.println(formatNumber(2.8E-45d, 2));
        System.out.println(String.format("%1$,2f", 2.8E-45));
    }
}
