package com.aries.view.cache.servicerate

import aries.net.CommandRequest
import com.aries.data.util.JavaObjectSerializer
import com.aries.data.viewdata.ServiceRateBySecondRangeRequest
import com.aries.data.viewdata.ServiceRateBySecondRangeResponse
import com.aries.view.cache.AsyncUpdateCache
import com.aries.view.cache.DashboardTimeLimitCacheConfig
import com.aries.view.cache.PendingResponse
import com.aries.view.cache.TimeLimitCache
import com.aries.view.core.SecondRangeFromDatabase
import com.aries.view.core.nio.CommandCaller
import com.aries.view.service.perf.DataServerCallTimeoutMillis

class ServiceRate(
    private val secondRange: SecondRangeFromDatabase,
    private val commandCaller: CommandCaller,
    private val timeout: DataServerCallTimeoutMillis
) {
    private val responseByDomain =
        TimeLimitCache<Short, ServiceRateBySecondRangeResponse>(DashboardTimeLimitCacheConfig.expireTimeMillis())

    // Service rates by the configured elapsed-time ranges
    fun request(): CommandRequest =
        CommandRequest(744.toShort(), 2.toByte(), JavaObjectSerializer.marshall(ServiceRateBySecondRangeRequest(secondRange.list())))

    fun pendingResponse(domainId: Short): AsyncUpdateCache {
        val pending = PendingResponse<ServiceRateBySecondRangeResponse>(commandCaller.send(domainId, request(), timeout.intValue()))
        return object : AsyncUpdateCache {
            override fun update() {
                responseByDomain.put(domainId, pending.response())
            }
        }
    }

    fun response(): Map<Short, ServiceRateBySecondRangeResponse> = responseByDomain.asMap()
}
