/*
 * Builds and sends active-service-count requests over the configured second ranges, two per
 * domain, one for each otype. Each pair of pending responses is handed to a
 * SecondRangeActiveServiceCountByAriesObject. When that object's update() runs, it writes the
 * merged result into the shared responseByDomain cache. response() then reads that cache, so it
 * only shows domains whose update ran within the expiry time.
 */
package com.aries.view.cache.activecount

import aries.net.CommandRequest
import com.aries.data.util.JavaObjectSerializer
import com.aries.data.viewdata.ActiveServiceCountBySecondRangeRequest
import com.aries.data.viewdata.ActiveServiceCountBySecondRangeResponse
import com.aries.view.cache.DashboardTimeLimitCacheConfig
import com.aries.view.cache.PendingResponse
import com.aries.view.cache.TimeLimitCache
import com.aries.view.core.SecondRangeFromDatabase
import com.aries.view.core.nio.CommandCaller
import com.aries.view.service.perf.DataServerCallTimeoutMillis

class ActiveServiceCount(
    private val secondRange: SecondRangeFromDatabase,
    private val commandCaller: CommandCaller,
    private val timeout: DataServerCallTimeoutMillis
) {
    /**
     * One cache holds all domains and is shared with every object that pendingResponse creates. A
     * second update for the same domain replaces the first entry.
     */
    private val responseByDomain =
        TimeLimitCache<Short, ActiveServiceCountBySecondRangeResponse>(
            DashboardTimeLimitCacheConfig.expireTimeMillis()
        )

    /**
     * secondRange.list() is read on each call, so each request carries the ranges current at send
     * time.
     */
    fun request(otype: Byte): CommandRequest {
        return CommandRequest(
            735.toShort(),
            3.toByte(),
            JavaObjectSerializer.marshall(
                ActiveServiceCountBySecondRangeRequest(
                    otype,
                    secondRange.list()
                )
            )
        )
    }

    /**
     * Both calls are sent before the object is built, so the requests go out now while the cache
     * is only filled later by update().
     */
    fun pendingResponse(domainId: Short): SecondRangeActiveServiceCountByAriesObject {
        // otype 1 answers by system, otype 2 by business
        return SecondRangeActiveServiceCountByAriesObject(
            domainId,
            call(domainId, 1),
            call(domainId, 2),
            responseByDomain
        )
    }

    /**
     * The timeout is converted to an Int on each send and bounds how long the pending response
     * waits.
     */
    private fun call(domainId: Short, otype: Byte): PendingResponse<ActiveServiceCountBySecondRangeResponse> {
        return PendingResponse(
            commandCaller.send(
                domainId,
                request(otype),
                timeout.intValue()
            )
        )
    }

    /**
     * This returns the live map view, so contents change as updates land and as entries expire.
     */
    fun response(): Map<Short, ActiveServiceCountBySecondRangeResponse> {
        return responseByDomain.asMap()
    }
}
