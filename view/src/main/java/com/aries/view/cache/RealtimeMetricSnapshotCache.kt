package com.aries.view.cache

import com.aries.view.cache.metrics.RealtimeMetricSnapshotCacheByDomain
import com.aries.view.cache.metrics.RealtimeMetricsFromRangeCache

/** The latest agent arrival and reject rates (the /cache/realtime-metric/agent-rate answer). */
class RealtimeMetricSnapshotCache(private val realtimeMetricSnapshotByDomain: RealtimeMetricSnapshotCacheByDomain) : AsyncUpdateCache {
    init {
        DashboardCacheBeanProcessor.registerSecondUnit(this)
    }

    override fun update() = realtimeMetricSnapshotByDomain.update()

    fun metrics(): RealtimeMetricsFromRangeCache = RealtimeMetricsFromRangeCache(realtimeMetricSnapshotByDomain)
}
