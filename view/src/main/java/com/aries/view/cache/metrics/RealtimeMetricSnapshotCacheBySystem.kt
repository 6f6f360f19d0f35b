/*
 * Holds two caches, both built from the agentRateMetricIds list and the same duration. The update
 * method only builds a pending wrapper bound to this holder for the given domain.
 */
package com.aries.view.cache.metrics

import com.aries.view.cache.TimeLimitCache
import java.time.Duration

class RealtimeMetricSnapshotCacheBySystem(duration: Duration) {
    val domainCache = RealtimeMetricCache(RealtimeMetricMetadata.agentRateMetricIds(), duration, TimeLimitCache(duration))
    val instanceCache = RealtimeMetricCache(RealtimeMetricMetadata.agentRateMetricIds(), duration, TimeLimitCache(duration))
    fun update(domainId: Short): PendingRealtimeMetricCacheByAriesObject {
        return PendingRealtimeMetricCacheByAriesObject(domainId, this)
    }
}
