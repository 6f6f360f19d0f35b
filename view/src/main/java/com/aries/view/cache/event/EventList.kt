/*
 * Sends the data server a request for alive events on a domain's objects, capped at countLimit,
 * and caches the returned list by domain id in a time-limited cache. pendingResponse sends the
 * request at once and wraps its future in a PendingEventList. That object writes into this same
 * cache when its update runs. response exposes the cached lists as a concurrent map keyed by
 * domain id.
 */
package com.aries.view.cache.event

import aries.net.CommandRequest
import com.aries.data.util.JavaObjectSerializer
import com.aries.data.viewdata.EventViewData
import com.aries.data.viewdata.GetAliveEventsOnCacheSearchCondition
import com.aries.view.cache.AriesObjects
import com.aries.view.cache.DashboardTimeLimitCacheConfig
import com.aries.view.cache.PendingResponse
import com.aries.view.cache.TimeLimitCache
import com.aries.view.core.nio.CommandCaller
import com.aries.view.core.nio.DataServerCommandResponseFuture
import com.aries.view.service.perf.DataServerCallTimeoutMillis
import com.google.common.cache.Cache
import java.util.concurrent.ConcurrentMap

class EventList(private val commandCaller: CommandCaller,
                private val timeout: DataServerCallTimeoutMillis,
                private val countLimit: Int) {
    /**
     * Entries expire after the dashboard-configured time, so a stale domain list disappears from
     * response() unless it is refreshed.
     */
    private val cacheByDomain =
            TimeLimitCache<Short, List<EventViewData>>(DashboardTimeLimitCacheConfig.expireTimeMillis())

    // Requests at most countLimit alive events for all given objects
    private fun commandRequest(ariesObjects: AriesObjects): CommandRequest {
        // The object set and countLimit travel together in one serialized search condition, not as
        // separate fields.
        return CommandRequest(
                730.toShort(),
                8.toByte(),
                JavaObjectSerializer.marshall(GetAliveEventsOnCacheSearchCondition(ariesObjects.all(), countLimit)))
    }

    fun pendingResponse(domainId: Short, ariesObjects: AriesObjects): PendingEventList {
        // PendingEventList writes through the Guava Cache type. The cast hands it this same cache
        // object, so its writes show up in response().
        return PendingEventList(domainId, PendingResponse(call(domainId, ariesObjects)),
                cacheByDomain as Cache<Short, List<EventViewData>>)
    }

    private fun call(domainId: Short, ariesObjects: AriesObjects): DataServerCommandResponseFuture =
            commandCaller.send(domainId, commandRequest(ariesObjects), timeout.intValue())

    fun response(): ConcurrentMap<Short, List<EventViewData>> {
        return cacheByDomain.asMap()
    }
}
