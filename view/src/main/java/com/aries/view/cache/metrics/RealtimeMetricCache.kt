/*
 * Holds realtime metric samples for a fixed set of metric ids, plus the latest snapshot id per
 * store key and the latest data server time per domain. pendingCache builds a
 * PendingRealtimeMetricCache over these same maps; its update() fills them. The read methods then
 * query the filled state.
 */
package com.aries.view.cache.metrics

import com.aries.data.db.StoreKey
import com.aries.data.viewdata.TimeAndValue
import com.google.common.cache.Cache
import java.time.Duration
import java.util.SortedMap
import java.util.concurrent.ConcurrentHashMap

class RealtimeMetricCache(
    private val metricIds: List<Short>,
    private val expireAfterWrite: Duration,
    private val cache: Cache<MetricCacheKey, TimeAndValue>,
    private val otype: ObjectType = 1
) {
    private val lastSnapshotIdByStoreKey = ConcurrentHashMap<StoreKey, SnapshotId>()
    private val lastDataServerTime: ConcurrentHashMap<Short, Long> = ConcurrentHashMap()
    private val cacheByMetric: ConcurrentHashMap<Short, Cache<MetricCacheKey, TimeAndValue>> =
        ConcurrentHashMap()

    /**
     * Every listed metric id points at the one shared cache instance, so map() repeats the same
     * entries under each id.
     */
    init {
        metricIds.forEach { metricId ->
            cacheByMetric[metricId] = cache
        }
    }


    fun pendingCache(domainId: Short, oids: List<Int>): PendingRealtimeMetricCache {
        return pendingCache(
            RealtimeMetricFromDataServer(
                domainId,
                dataServerTime(domainId),
                oids,
                metricIds,
                otype
            )
        )
    }

    fun pendingCache(recentRealtimeMetric: RecentRealtimeMetric): PendingRealtimeMetricCache {
        val domainId = recentRealtimeMetric.domainId()
        // Hands the response a lambda over the live snapshot map, so it reads whatever snapshot
        // ids are current when it is evaluated.
        val asyncResponse = recentRealtimeMetric.values { lastSnapshotIdByStoreKey }
        return PendingRealtimeMetricCache(
            domainId,
            otype,
            lastDataServerTime,
            lastSnapshotIdByStoreKey,
            cacheByMetric,
            asyncResponse
        )

    }

    fun snapshotId(storeKey: StoreKey): SnapshotId? {
        return lastSnapshotIdByStoreKey[storeKey]
    }

    fun dataServerTime(domainId: Short): Long {
        // With no recorded time, it falls back to one expiry window ago. For example, a 60 s
        // window at 1,000,000 ms gives 940,000.
        return lastDataServerTime[domainId] ?: (System.currentTimeMillis() - expireAfterWrite.toMillis())
    }

    fun map(): Map<Short, SortedMap<MetricCacheKey, TimeAndValue>> {
        return cacheByMetric.map { (k, v) -> k to v.asMap().toSortedMap() }.toMap()
    }


    // this method only supports fetching metrics one at a time
    fun metrics(domainId: Short, storeKey: StoreKey): List<TimeAndValue> {
        // Only metric ids given at construction are accepted; any other mxid is rejected before
        // the lookup.
        if (!cacheByMetric.containsKey(storeKey.mxid)) {
            throw IllegalArgumentException("unsupported metrics(otype=${storeKey.otype}, metricId=${storeKey.mxid})")
        }
        val map = cacheByMetric[storeKey.mxid]!!.asMap()
        // Scans every entry in the shared cache. The domain and store-key match also separates
        // metrics, because the store key carries mxid.
        return map.filterKeys { it.domainId == domainId && it.storeKey == storeKey }
            .values.toList().sortedBy { it.time }
    }

}
