/*
 * Applies one asynchronous realtime-metric response to maps it shares with its owning cache. On
 * update() it records the domain's data server time, then, for each metric, records its snapshot
 * id and stores its time-and-value under domain, store key and sample time. Every map comes from
 * the caller, so these writes land straight in the owner's state.
 */
package com.aries.view.cache.metrics

import com.aries.data.db.StoreKey
import com.aries.data.viewdata.TimeAndValue
import com.aries.view.cache.AsyncUpdateCache
import com.google.common.cache.Cache
import java.util.concurrent.ConcurrentHashMap

class PendingRealtimeMetricCache(
    private val domainId: Short,
    private val otype: ObjectType,
    private val lastDataServerTime: ConcurrentHashMap<Short, Long>,
    private val lastSnapshotIdByStoreKey: ConcurrentHashMap<StoreKey, SnapshotId>,
    private val cacheByMetric: ConcurrentHashMap<Short, Cache<MetricCacheKey, TimeAndValue>>,
    private val asyncResponse: RealtimeMetricsAndServerTimeFromAsyncResponse,
) : AsyncUpdateCache {
    override fun update() {
        val metricsAndTime = asyncResponse.metricsWithServerTime()
        updateDataServerTime(domainId, metricsAndTime.dataServerTime)
        metricsAndTime.values.forEach { metric ->
            updateSnapshotInfo(metric)
            // getValue throws NoSuchElementException for a metric id with no registered cache, so
            // responses may carry only the owner's configured metric ids.
            val metricCache = cacheByMetric.getValue(metric.metricId)
            metricCache.put(
                MetricCacheKey(
                    domainId,
                    StoreKey(otype, metric.metricId, metric.oid),
                    metric.timeAndValue.time
                ),
                metric.timeAndValue
            )
        }
    }

    private fun updateDataServerTime(domainId: Short, dataServerTime: Long) {
        lastDataServerTime[domainId] = dataServerTime
    }

    private fun updateSnapshotInfo(metric: Metric) {
        lastSnapshotIdByStoreKey[StoreKey(
            otype,
            metric.metricId,
            metric.oid
        )] = metric.snapshotId
    }
}
