/*
 * Bundles the pending updates for one domain's domain, instance and business metrics and runs them
 * together. Each secondary constructor builds the pending caches from the matching
 * RealtimeMetricCache. Domain metrics use only the domain's own oid, and instance and business
 * metrics use oid lists looked up for the domain.
 */
package com.aries.view.cache.metrics

import aries.core.SystemOidFactory
import com.aries.view.cache.AsyncUpdateCache
import com.aries.view.cache.target.BusinessCacheManager
import com.aries.view.cache.target.InstanceCacheManager

class PendingRealtimeMetricCacheByAriesObject(
    private val domainPendingCache: AsyncUpdateCache,
    private val instancePendingCache: AsyncUpdateCache,
    private val businessPendingCache: AsyncUpdateCache,
) {

    /**
     * Business oids are the keys of BusinessCacheManager's map for the domain, and a domain with
     * no entry gets an empty list.
     */
    constructor(domainId: Short, cache: RealtimeMetricCacheByAriesObject) : this(
        cache.domainCache.pendingCache(domainId, listOf(SystemOidFactory.getDomainOid())),
        cache.instanceCache.pendingCache(domainId, InstanceCacheManager.getOidList(domainId, 105)),
        cache.businessCache.pendingCache(
            domainId,
            BusinessCacheManager.businessInfoMap[domainId]?.keys?.toList() ?: emptyList()
        )
    )

    /**
     * This variant takes no business cache, so its business update does nothing.
     */
    constructor(domainId: Short, cache: RealtimeMetricSnapshotCacheBySystem) : this(
        cache.domainCache.pendingCache(domainId, listOf(SystemOidFactory.getDomainOid())),
        cache.instanceCache.pendingCache(domainId, InstanceCacheManager.getOidList(domainId, 105)),
        businessPendingCache = object : AsyncUpdateCache {
            override fun update() {

            }
        }
    )

    /**
     * Runs the domain, instance and business updates in that order, and an exception from one
     * stops the ones after it.
     */
    fun update() {
        domainPendingCache.update()
        instancePendingCache.update()
        businessPendingCache.update()
    }
}
