package com.aries.view.cache

import com.aries.view.cache.metrics.RealtimeMetricCacheByDomain
import com.aries.view.cache.metrics.RealtimeMetricsFromRangeCache

/** The recent realtime metric values of domains, instances and businesses (the /cache/realtime-metric/all answer). */
class RealtimeMetricRangeCache(private val realtimeMetricCacheByAriesObjectByDomain: RealtimeMetricCacheByDomain) : AsyncUpdateCache {
    init {
        DashboardCacheBeanProcessor.registerSecondUnit(this)
    }

    override fun update() = realtimeMetricCacheByAriesObjectByDomain.update()

    fun metrics(): RealtimeMetricsFromRangeCache = RealtimeMetricsFromRangeCache(realtimeMetricCacheByAriesObjectByDomain)
}
