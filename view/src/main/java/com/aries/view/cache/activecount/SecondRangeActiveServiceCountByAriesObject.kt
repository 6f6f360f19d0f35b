/*
 * Combines two pending active-service-count responses for one domain into a single response and
 * stores it in the shared cache on update().
 */
package com.aries.view.cache.activecount

import com.aries.data.viewdata.ActiveServiceCountBySecondRangeResponse
import com.aries.view.cache.AsyncUpdateCache
import com.aries.view.cache.PendingResponse
import com.aries.view.cache.TimeLimitCache

class SecondRangeActiveServiceCountByAriesObject(
    private val domainId: Short,
    private val responseBySystem: PendingResponse<ActiveServiceCountBySecondRangeResponse>,
    private val responseByBusiness: PendingResponse<ActiveServiceCountBySecondRangeResponse>,
    private val cache: TimeLimitCache<Short, ActiveServiceCountBySecondRangeResponse>
) : AsyncUpdateCache {

    /**
     * The domain and instance counts come from the system response, and only the business counts
     * come from the second response. The constructor takes them in the order instance, business,
     * domain.
     */
    private fun activeService(): ActiveServiceCountBySecondRangeResponse {
        val system = responseBySystem.response()
        val systemCountByDomain = system.getCountForDomainOrEmpty()
        val systemCountByInstance = system.getCountByInstanceOrEmpty()
        val businessCountByDomain =
            responseByBusiness.response().getCountByBusinessOrEmpty()
        return ActiveServiceCountBySecondRangeResponse(
            systemCountByInstance,
            businessCountByDomain,
            systemCountByDomain
        )
    }

    /**
     * The put replaces any earlier entry for this domain and restarts its expiry time.
     */
    override fun update() {
        cache.put(domainId, activeService())
    }
}
