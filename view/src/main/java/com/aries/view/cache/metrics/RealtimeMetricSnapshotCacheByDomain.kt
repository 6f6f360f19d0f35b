/*
 * Adapts one RealtimeMetricSnapshotCacheBySystem to UpdatableRealtimeMetricCache. Every pending
 * wrapper, whatever its domain, points at that same system cache.
 */
package com.aries.view.cache.metrics

class RealtimeMetricSnapshotCacheByDomain(private val domainIds: () -> List<Short>, private val cache: RealtimeMetricSnapshotCacheBySystem) : UpdatableRealtimeMetricCache {

  override fun pending(domainId: Short): PendingRealtimeMetricCacheByAriesObject {
    return PendingRealtimeMetricCacheByAriesObject(domainId, cache)
  }

  override fun update() {
    domainIds().map { this.pending(it) }.forEach { it.update() }
  }

  /**
   * Only otype 1 is served. Oid 0 picks the domain cache and any other oid picks the instance
   * cache.
   */
  override fun cache(otype: Byte, oid: MetricObjectId): RealtimeMetricCache {
    if (otype != 1.toByte()) {
      throw IllegalArgumentException("otype=$otype, oid=$oid")
    }
    return if (oid == 0) cache.domainCache else cache.instanceCache
  }

}
