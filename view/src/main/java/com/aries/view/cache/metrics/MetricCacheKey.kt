/*
 * Cache key for a metric value, made of domain, store key and collection time, where ordering
 * looks only at the collection time.
 */
package com.aries.view.cache.metrics

import com.aries.data.db.StoreKey

data class MetricCacheKey(val domainId: Short, val storeKey: StoreKey, val collectTime: Long) :
    Comparable<MetricCacheKey> {
    /**
     * Only collectTime is compared, so keys with the same time rank equal whatever their domain or
     * store key.
     */
    override fun compareTo(other: MetricCacheKey): Int {
        return if (collectTime < other.collectTime) {
            -1
        } else if (collectTime == other.collectTime) {
            0
        } else {
            1
        }
    }
}
