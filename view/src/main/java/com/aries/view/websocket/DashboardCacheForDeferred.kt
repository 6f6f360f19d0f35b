package com.aries.view.websocket

import kotlinx.coroutines.Deferred

/**
 * Coroutine-Await adapter for [DashboardCacheForSync]
 */
class DashboardCacheForDeferred<T> {
  private val deferredCache = DashboardCacheForSync<Deferred<T>>()

  /**
   * Find, or create, dashboard deferred (Async result)
   * @param key Key to find existing result (Deferred).
   * @param createDeferred Executed only once if not found in cache
   */
  fun retain(key: Any, createDeferred: () -> Deferred<T>): Deferred<T> {
    // Caching the Deferred rather than its result lets concurrent awaiters share one computation
    // per key.
    return deferredCache.retain(key, object: DashboardCacheForSync.Factory<Deferred<T>> {
      override fun get(): Deferred<T> {
        return createDeferred()
      }
    })
  }
}
