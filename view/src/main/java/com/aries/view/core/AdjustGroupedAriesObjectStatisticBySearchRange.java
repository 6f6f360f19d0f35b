/*
 * Builds a transformer that marks as not collected (-1), in place, each minute of a daily series
 * that falls outside the half-open range [searchStartTime, searchEndTime).
 */
package com.aries.view.core;

import aries.util.DateUtil;
import aries.util.Function;

public class AdjustGroupedAriesObjectStatisticBySearchRange {
    public static Function<double[], double[]> wrap(long searchStartTime, long searchEndTime, String dateOfStatistic) {
        return original -> {
            long startTimeOfStatistic = DateUtil.getDayStart(dateOfStatistic);
            for (int i = 0; i < 1440; i++) {
                // Minute i starts i minutes after the day's start, so i = 90 lands 5,400,000 ms
                // later. The largest offset, 1439 * 60,000, still fits in an int.
                long minuteMillis = startTimeOfStatistic + 1000 * 60 * i;
                if (minuteMillis < searchStartTime || minuteMillis >= searchEndTime) {
                    original[i] = -1;
                }
            }
            // The input must hold at least 1440 entries; it is changed and returned as the same
            // array.
            return original;
        };
    }
}
