/*
 * Builds a daily-series transformer that first applies the given search-range step and then marks
 * minutes outside the operating hours as not collected (-1), returning a new array from that
 * second step.
 */
package com.aries.view.core;

import aries.util.Function;

import com.aries.data.viewdata.OperatingHourRange;

public class AdjustGroupedAriesObjectStatisticByOperatingHour {
    public static Function<double[], double[]> wrap(Function<double[], double[]> partialBySearchRange, OperatingHourRange operatingHour) {
        return original -> {
            double[] partial = partialBySearchRange.get(original);
            return OperatingHourManager.getDailyMetricOutOfOperatingHourAdjustToNotCollected(partial, operatingHour.start, operatingHour.end);
        };
    }
}
