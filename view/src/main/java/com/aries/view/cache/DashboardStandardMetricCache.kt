package com.aries.view.cache

import com.aries.data.db.StoreKey
import com.aries.view.cache.metrics.standard.StandardMetric

/** Today's per-minute values of the standard metrics, by domain (the /cache/standard-metric answer). */
class DashboardStandardMetricCache(
    private val activeDomainIdsFn: () -> List<Short>,
    private val standardMetrics: StandardMetric
) : AsyncUpdateCache {
    init {
        DashboardCacheBeanProcessor.registerMinuteUnit(this)
    }

    override fun update() = updateDomains(activeDomainIdsFn) { listOf(standardMetrics.pendingResponse(it)) }

    fun metrics(): Map<Short, Map<StoreKey, DoubleArray>> = standardMetrics.response()
}
