package com.aries.view.cache

import java.time.Duration

/** How long the dashboard caches keep an answer: past it a domain that stopped answering drops out. */
object DashboardTimeLimitCacheConfig {
    fun expireTimeMillis(): Duration =
        Duration.ofMillis(System.getProperty("jennifer.dashboard.cache.expire.time.millis", "10000").toLong())
}
