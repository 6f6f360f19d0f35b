/*
 * Routes realtime metric lookups and refreshes per domain to one RealtimeMetricCacheByAriesObject.
 * Each update call reads the domain id supplier afresh.
 */
package com.aries.view.cache.metrics

class RealtimeMetricCacheByDomain(private val domainIds: () -> List<Short>, private val cacheByAriesObject: RealtimeMetricCacheByAriesObject) :
  UpdatableRealtimeMetricCache {

  override fun update() {
    domainIds().map { this.pending(it) }.forEach { it.update() }
  }

  override fun pending(domainId: Short): PendingRealtimeMetricCacheByAriesObject {
    return cacheByAriesObject.pendingCaches(domainId)
  }

  override fun cache(otype: Byte, oid: MetricObjectId): RealtimeMetricCache {
    return when (otype) {
      // Otype 1 uses oid 0 for the domain cache and any other oid for the instance cache. Otype 2
      // ignores oid, and other types throw.
      1.toByte() -> if (oid == 0) cacheByAriesObject.domainCache else cacheByAriesObject.instanceCache
      2.toByte() -> cacheByAriesObject.businessCache
      else -> throw IllegalArgumentException("otype=$otype, oid=$oid")
    }
  }
}
