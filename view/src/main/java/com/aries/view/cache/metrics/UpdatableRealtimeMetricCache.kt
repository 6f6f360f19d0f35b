package com.aries.view.cache.metrics

/** Realtime metric caches of all active domains, refreshed together. */
interface UpdatableRealtimeMetricCache {
    fun update()

    fun pending(domainId: Short): PendingRealtimeMetricCacheByAriesObject

    fun cache(otype: Byte, oid: MetricObjectId): RealtimeMetricCache
}
