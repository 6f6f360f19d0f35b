/*
 * Turns one pending active-SQL-count response for a domain into a fresh response and stores it in
 * the shared cache on update().
 */
package com.aries.view.cache.activecount

import com.aries.data.viewdata.ActiveSqlCountBySecondRangeResponse
import com.aries.view.cache.AsyncUpdateCache
import com.aries.view.cache.PendingResponse
import com.aries.view.cache.TimeLimitCache

class SecondRangeActiveSqlCountByAriesObject(
    private val domainId: Short,
    private val pending: PendingResponse<ActiveSqlCountBySecondRangeResponse>,
    private val cache: TimeLimitCache<Short, ActiveSqlCountBySecondRangeResponse>
) : AsyncUpdateCache {

    /**
     * This rebuilds the response with only its instance and domain counts. The constructor takes
     * instance counts first.
     */
    private fun activeService(): ActiveSqlCountBySecondRangeResponse {
        val business = pending.response()
        val businessCountByDomain = business.getCountForDomainOrEmpty()
        val businessCountByInstance = business.getCountByInstanceOrEmpty()
        return ActiveSqlCountBySecondRangeResponse(businessCountByInstance, businessCountByDomain)
    }

    /**
     * This overwrites the domain's previous entry and restarts its expiry time.
     */
    override fun update() {
        cache.put(domainId, activeService())
    }
}
