/*
 * Sends the data server a request for alive event counts by level for a domain's objects, and
 * caches each reply by domain id in a time-limited cache. pendingResponse sends the request at
 * once and returns a PendingEventCount that holds the same cache. The cache entry for that domain
 * is written only when that object's update runs. response exposes the cache contents as a
 * concurrent map keyed by domain id.
 */
package com.aries.view.cache.event

import aries.net.CommandRequest
import com.aries.data.util.JavaObjectSerializer
import com.aries.data.viewdata.AliveEventCountByLevelViewData
import com.aries.data.viewdata.OTypeOidPairViewData
import com.aries.view.cache.AriesObjects
import com.aries.view.cache.DashboardTimeLimitCacheConfig
import com.aries.view.cache.PendingResponse
import com.aries.view.cache.TimeLimitCache
import com.aries.view.core.nio.CommandCaller
import com.aries.view.core.nio.DataServerCommandResponseFuture
import com.aries.view.service.perf.DataServerCallTimeoutMillis
import java.util.concurrent.ConcurrentMap

class EventCount(private val commandCaller: CommandCaller, private val timeout: DataServerCallTimeoutMillis) {
    /**
     * Keyed by domain id. Entries expire after the dashboard-configured time, so a domain drops
     * out of response() unless it is updated again.
     */
    private val cacheByDomain = TimeLimitCache<Short, Map<OTypeOidPairViewData, AliveEventCountByLevelViewData>>(
            DashboardTimeLimitCacheConfig.expireTimeMillis())

    // Requests the alive event counts by level for all given objects
    private fun commandRequest(ariesObjects: AriesObjects): CommandRequest {
        return CommandRequest(730.toShort(),
                9.toByte(),
                JavaObjectSerializer.marshall(ariesObjects.all()))
    }

    /**
     * Each call sends a new request. The later update for the same domain replaces the earlier
     * entry.
     */
    fun pendingResponse(domainId: Short, ariesObjects: AriesObjects): PendingEventCount {
        return PendingEventCount(domainId, PendingResponse(call(domainId, ariesObjects)), cacheByDomain)
    }

    private fun call(domainId: Short, ariesObjects: AriesObjects): DataServerCommandResponseFuture =
            commandCaller.send(domainId, commandRequest(ariesObjects), timeout.intValue())

    fun response(): ConcurrentMap<Short, Map<OTypeOidPairViewData, AliveEventCountByLevelViewData>> {
        return cacheByDomain.asMap()
    }
}
