/*
 * Static helpers for the grouped statistic service: one sends a per-object daily statistic request
 * to a domain and returns its pending response, the other merges a slice of values through
 * SafeMetricValueMerger wrapped around the given merger.
 */
package com.aries.view.service;

import com.aries.data.viewdata.DailyObjectStatisticKey;
import com.aries.data.viewdata.OTypeOidPairViewData;
import com.aries.handler.perf.MetricValueMerger;
import com.aries.handler.perf.SafeMetricValueMerger;
import com.aries.view.core.nio.DataServerException;
import com.aries.view.service.perf.CommandCallTimeout;

class GetObjectServiceManager {
    /**
     * Packs otype, oid, date string and metric id into a DailyObjectStatisticKey and sends it with
     * fixed command codes and a new CommandCallTimeout.
     */
    static ViewDataResponseFuture<double[]> send(short domain, byte otype, int oid, String dateString, short metricId) throws DataServerException {
        DailyObjectStatisticKey param = new DailyObjectStatisticKey(new OTypeOidPairViewData(otype, oid), dateString, metricId);
        return ViewDataIOCommandCaller.send(domain,
                (short) 550,
                (byte) 65,
                param,
                new CommandCallTimeout());
    }

    /**
     * Merges the slots from start up to but not including end.
     */
    static double merge(double[] array, int start, int end, MetricValueMerger merger) {
        return SafeMetricValueMerger.wrap(merger).merge(array, start, end);
    }
}
