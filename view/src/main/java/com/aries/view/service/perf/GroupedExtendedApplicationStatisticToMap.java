/*
 * Flattens one grouped application statistic into a mutable map of string keys to values. Raw
 * totals and counts are read from the wrapped original statistic, while per-transaction averages
 * and the standard deviation come from derived fields of the extended statistic and are copied as
 * they are.
 */
package com.aries.view.service.perf;

import com.aries.handler.perf.ExtendedApplicationStatistic;
import com.aries.view.service.GroupedStatistic;

import java.util.HashMap;
import java.util.Map;

public class GroupedExtendedApplicationStatisticToMap {

    /**
     * A new HashMap is built on each call, so a caller may add or replace keys afterwards. A null
     * row, statistic or original throws NullPointerException at the first put.
     */
    public static Map<String, Object> convert(GroupedStatistic<String, ExtendedApplicationStatistic> row) {
        Map<String, Object> map = new HashMap();
        map.put("serviceHash", row.statistic.original.applicationNameKey);
        map.put("name", row.group);
        map.put("count", row.statistic.original.callCount);
        // The average comes from the derived statistic, and the sum on the next line comes from
        // the extended statistic's own field rather than from the original.
        map.put("averageResponseTime", row.statistic.averageResponseTimeOrN1);
        map.put("responseTimeSum", row.statistic.responseTimeSum);
        map.put("errCount", row.statistic.original.failureCount);
        map.put("slowCount", row.statistic.original.badResponseCount);

        // Per-transaction SQL and external-call averages sit beside their raw totals: sqlSum and
        // txcallSum here, and sqlCount and txcallCount further down.
        map.put("averageSqlCount", row.statistic.sqlCountPerTransactionOrN1);
        map.put("averageSqlTime", row.statistic.sqlTimePerTransactionOrN1);
        map.put("sqlSum", row.statistic.original.sqlTimeSum);
        map.put("averageTxcallCount", row.statistic.externalCallCountPerTransactionOrN1);
        map.put("averageTxcallTime", row.statistic.externalCallTimePerTransactionOrN1);
        map.put("txcallSum", row.statistic.original.externalCallTimeSum);
        map.put("averageFetchTime", row.statistic.fetchTimePerTransactionOrN1);
        map.put("averageFrontEndTime", row.statistic.frontEndTimePerTransactionOrN1);
        map.put("averageFrontEndNetworkTime", row.statistic.frontEndNetworkTimePerTransactionOrN1);
        map.put("averageCpuTime", row.statistic.cpuTimePerTransactionOrN1);

        // This is a raw count from the original, unlike the per-transaction front-end averages
        // just above it.
        map.put("frontEndMeasureCount", row.statistic.original.frontEndMeasureCount);
        map.put("averageMethodTime", row.statistic.methodTimePerTransactionOrN1);

        map.put("maxResponseTime", row.statistic.original.maxResponseTime);
        map.put("responseTimeStandardDeviation", row.statistic.responseTimeStandardDeviationOrN1);

        map.put("cpuSum", row.statistic.original.cpuTimeSum);

        // elapseSum takes the original's response time sum, while responseTimeSum above reads the
        // extended statistic's field, so the map carries both values under separate keys.
        map.put("elapseSum", row.statistic.original.responseTimeSum);
        map.put("sqlCount", row.statistic.original.sqlCount);
        map.put("txcallCount", row.statistic.original.externalCallCount);

        map.put("averageFetchCount", row.statistic.fetchCountPerTransactionOrN1);
        map.put("fetchCount", row.statistic.original.fetchCount);
        map.put("fetchSum", row.statistic.original.fetchTimeSum);

        return map;
    }
}
