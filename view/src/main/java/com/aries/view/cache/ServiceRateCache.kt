package com.aries.view.cache

import com.aries.data.viewdata.ServiceRateBySecondRangeResponse
import com.aries.view.cache.servicerate.ServiceRate

/** Service rates by elapsed-time range, by domain (the /cache/service-rate answer). */
class ServiceRateCache(
    private val activeDomainIdsFn: () -> List<Short>,
    private val serviceRate: ServiceRate
) : AsyncUpdateCache {
    init {
        DashboardCacheBeanProcessor.registerSecondUnit(this)
    }

    override fun update() = updateDomains(activeDomainIdsFn) { listOf(serviceRate.pendingResponse(it)) }

    fun serviceRate(): Map<Short, ServiceRateBySecondRangeResponse> = serviceRate.response()
}
