package com.aries.view.websocket

import com.aries.view.core.nio.DataServerException
import com.aries.view.service.ViewDataResponseFuture

/**
 * Sync-to-Async adapter for [DashboardCacheForSync]  
 */
class DashboardCacheForAsync<T> {
  /** Interface to create dashboard future  */
  interface FutureFactory<T> {
    /** Creates dashboard future  */
    @Throws(DataServerException::class)
    fun create(): ViewDataResponseFuture<T>
  }

  /**
   * Caches the future itself, so callers using the same key within the cache lifetime share one
   * pending request.
   */
  private val futureCache = DashboardCacheForSync<ViewDataResponseFuture<T>>()

  /**
   * Find, or create, dashboard future
   * @param key Key to locate dashboard future 
   * @param futureFactory Executed only once if not found
   */
  fun retain(key: Any, futureFactory: FutureFactory<T>): ViewDataResponseFuture<T> {
    // An exception from create() reaches the caller and nothing is stored, so the next retain
    // tries again.
    return futureCache.retain(key,
      object : DashboardCacheForSync.Factory<ViewDataResponseFuture<T>> {
        @Throws(DataServerException::class)
        override fun get(): ViewDataResponseFuture<T> {
          return futureFactory.create()
        }
      })
  }
}
