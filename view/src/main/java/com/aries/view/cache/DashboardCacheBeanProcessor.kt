package com.aries.view.cache

import com.aries.view.Logger
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.Executors
import java.util.concurrent.TimeUnit

/**
 * Keeps the dashboard caches (the beans of CacheConfig) up to date: each registers itself; the
 * second-unit caches are refreshed every second, the minute-unit ones every minute and when a
 * data server session starts.
 */
object DashboardCacheBeanProcessor {
    private val secondUnitCaches = CopyOnWriteArrayList<AsyncUpdateCache>()
    private val minuteUnitCaches = CopyOnWriteArrayList<AsyncUpdateCache>()
    private val scheduler = Executors.newSingleThreadScheduledExecutor { r ->
        Thread(r, "DashboardCacheUpdater").apply { isDaemon = true }
    }

    init {
        scheduler.scheduleWithFixedDelay({ updateAll(secondUnitCaches) }, 1, 1, TimeUnit.SECONDS)
        scheduler.scheduleWithFixedDelay({ updateAll(minuteUnitCaches) }, 1, 60, TimeUnit.SECONDS)
    }

    fun registerSecondUnit(cache: AsyncUpdateCache) {
        secondUnitCaches.add(cache)
    }

    fun registerMinuteUnit(cache: AsyncUpdateCache) {
        minuteUnitCaches.add(cache)
    }

    /** refreshes the minute-unit caches soon, without waiting for the next minute */
    fun updateMinuteUnitCache() {
        scheduler.execute { updateAll(minuteUnitCaches) }
    }

    private fun updateAll(caches: List<AsyncUpdateCache>) {
        caches.forEach {
            try {
                it.update()
            } catch (e: Exception) {
                Logger.warn("Dashboard cache update failed: ${it.javaClass.simpleName}, $e")
            }
        }
    }
}
