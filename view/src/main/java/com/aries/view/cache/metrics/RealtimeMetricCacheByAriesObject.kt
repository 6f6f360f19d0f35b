/*
 * Groups three realtime metric caches, for domain, instance and business objects. Each gets its
 * own metric ids and its own time-limited store, and all three share one expiry window.
 */
package com.aries.view.cache.metrics

import com.aries.view.cache.TimeLimitCache
import java.time.Duration

class RealtimeMetricCacheByAriesObject(expireAfterWrite: Duration) {

    val domainCache: RealtimeMetricCache

    val instanceCache: RealtimeMetricCache

    val businessCache: RealtimeMetricCache


    init {
        this.domainCache =
            RealtimeMetricCache(
                RealtimeMetricMetadata.domainMetricIds(),
                expireAfterWrite,
                TimeLimitCache(expireAfterWrite)
            )
        this.instanceCache =
            RealtimeMetricCache(
                RealtimeMetricMetadata.instanceMetricIds(),
                expireAfterWrite,
                TimeLimitCache(expireAfterWrite)
            )
        // Unlike the other two caches, which use the default object type 1, this one passes object
        // type 2.
        this.businessCache = RealtimeMetricCache(
            RealtimeMetricMetadata.businessMetricIds(),
            expireAfterWrite,
            TimeLimitCache(expireAfterWrite),
            2
        )
    }


    /**
     * Each call returns a new pending wrapper for the domain, built on this object, so updates
     * through it reach these three caches.
     */
    fun pendingCaches(domainId: Short): PendingRealtimeMetricCacheByAriesObject =
        PendingRealtimeMetricCacheByAriesObject(domainId, this)

}
