/*
 * Turns a grouped remote-call statistic into a mutable map holding its key, group name, counts and
 * response times. Raw counts, the maximum and the sum are read from the original statistic's
 * value, and the average and deviation come from the extended statistic. The SQL and external-call
 * converters build on this map.
 */
package com.aries.view.service.perf;

import com.aries.handler.perf.ExtendedRemoteCallStatistic;
import com.aries.view.service.GroupedStatistic;

import java.util.HashMap;
import java.util.Map;

public class GroupedExtendedRemoteCallStatisticToMap {
    public static Map<String, Object> convert(GroupedStatistic<String, ExtendedRemoteCallStatistic> row) {
        Map<String, Object> map = new HashMap();
        map.put("remoteCallNameKey", row.statistic.original.remoteCallNameKey);
        map.put("name", row.group);
        // Call and error counts are nested one level deeper, under original.value, than the remote
        // call key is.
        map.put("count", row.statistic.original.value.callCount);
        map.put("averageResponseTime", row.statistic.responseTimeOrN1);
        map.put("responseTimeStandardDeviation", row.statistic.responseTimeStandardDeviationOrN1);

        map.put("errCount", row.statistic.original.value.failureCount);
        map.put("slowCount", row.statistic.original.value.badResponseCount);
        map.put("maxResponseTime", row.statistic.original.value.maxResponseTimeOrN1);

        map.put("elapseSum", row.statistic.original.value.responseTimeSum);
        return map;
    }
}
