package com.aries.view.websocket

/**
 * This cache aims to BLOCK the second request while first request is in processing.
 */
internal class DashboardCacheForSync<T> {
  /**
   * Interface to create future dashboard
   */
  internal interface Factory<T> : OnDemandCache.Factory<T>

  /**
   * Lifetime is in milliseconds: entries expire 1000 ms, one second, after being written.
   */
  private val cache = OnDemandCache<T>(1000)

  /**
   * Find, or create, Dashboard future.
   * @param key Key to find existing dashboard.
   * @param factory Executed only once if not found in cache
   * @return Existing or new instance.
   */
  fun retain(key: Any, factory: Factory<T>): T {
    return cache.retain(key, factory)
  }
}
