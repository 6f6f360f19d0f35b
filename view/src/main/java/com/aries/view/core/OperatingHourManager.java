/*
 * Answers operating-hour questions in whole hours. isInOperating checks one timestamp, and the
 * daily helper masks a minute-per-index series outside the hours with -1.
 */
package com.aries.view.core;

import aries.util.DateUtil;

public class OperatingHourManager {
    public static boolean isInOperating(long collectTime, int operatingStart, int operatingEnd) {
        long startTimeAtCollecting = DateUtil.getDayStart(collectTime);
        // Both ends are inclusive here. With hours 9 to 18, 18:00:00.000 counts as operating but
        // 18:00:00.001 does not.
        return collectTime >= startTimeAtCollecting + operatingStart * 3_600_000L &&
                collectTime <= startTimeAtCollecting + operatingEnd * 3_600_000L;
    }

    public static int getMinuteIndexInMinutelyDataOnDay(int hour) {
        // Turns an hour into the index of its first minute in a per-minute daily array, so hour 9
        // gives index 540.
        return hour * 60;
    }

    static double[] getDailyMetricOutOfOperatingHourAdjustToNotCollected(double[] original, int operatingStartHour, int operatingEndHour) {
        double[] values = new double[original.length];

        int startMinuteIndex = getMinuteIndexInMinutelyDataOnDay(operatingStartHour);
        int endMinuteIndex = getMinuteIndexInMinutelyDataOnDay(operatingEndHour);

        // Minutes outside the operating hours are marked as not collected (-1)
        for (int i = 0; i < values.length; i++) {
            // The end index is exclusive. With hours 9 to 18, minutes 540 through 1079 are kept
            // and minute 1080 (18:00) is already -1, unlike isInOperating.
            if (i >= startMinuteIndex && i < endMinuteIndex) {
                values[i] = original[i];
            } else {
                values[i] = -1.0;
            }
        }
        return values;
    }
}
