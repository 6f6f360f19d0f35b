/*
 * Builds and sends one active-SQL-count request per domain over the configured second ranges. The
 * pending response is wrapped in a SecondRangeActiveSqlCountByAriesObject. That object's update()
 * writes the result into the shared responseByDomain cache, keyed by domain. response() exposes
 * that cache, so a domain appears only after its update ran and only until the entry expires.
 */
package com.aries.view.cache.activecount

import aries.net.CommandRequest
import com.aries.data.util.JavaObjectSerializer
import com.aries.data.viewdata.ActiveSqlCountBySecondRangeRequest
import com.aries.data.viewdata.ActiveSqlCountBySecondRangeResponse
import com.aries.view.cache.DashboardTimeLimitCacheConfig
import com.aries.view.cache.PendingResponse
import com.aries.view.cache.TimeLimitCache
import com.aries.view.core.SecondRangeFromDatabase
import com.aries.view.core.nio.CommandCaller
import com.aries.view.service.perf.DataServerCallTimeoutMillis

class ActiveSqlCount(
    private val secondRange: SecondRangeFromDatabase,
    private val commandCaller: CommandCaller,
    private val timeout: DataServerCallTimeoutMillis
) {
    /**
     * One cache is shared by all domains and every created object, and each domain's entry is
     * overwritten by its latest update.
     */
    private val responseByDomain =
        TimeLimitCache<Short, ActiveSqlCountBySecondRangeResponse>(
            DashboardTimeLimitCacheConfig.expireTimeMillis()
        )

    /**
     * Unlike the service count request, no otype is sent, and the ranges are read at send time.
     */
    fun request(): CommandRequest {
        return CommandRequest(
            736.toShort(),
            2.toByte(),
            JavaObjectSerializer.marshall(
                ActiveSqlCountBySecondRangeRequest(
                    secondRange.list()
                )
            )
        )
    }

    /**
     * The request is sent before the object is built, so the cache is filled only when update()
     * runs later.
     */
    fun pendingResponse(domainId: Short): SecondRangeActiveSqlCountByAriesObject {
        return SecondRangeActiveSqlCountByAriesObject(
            domainId,
            call(domainId),
            responseByDomain
        )
    }

    private fun call(domainId: Short): PendingResponse<ActiveSqlCountBySecondRangeResponse> {
        return PendingResponse(
            commandCaller.send(domainId, request(), timeout.intValue())
        )
    }

    /**
     * This is a live view that changes with updates and expiry.
     */
    fun response(): Map<Short, ActiveSqlCountBySecondRangeResponse> {
        return responseByDomain.asMap()
    }
}
