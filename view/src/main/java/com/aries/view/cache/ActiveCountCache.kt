package com.aries.view.cache

import com.aries.data.viewdata.ActiveServiceCountBySecondRangeResponse
import com.aries.data.viewdata.ActiveSqlCountBySecondRangeResponse
import com.aries.view.cache.activecount.ActiveServiceCount
import com.aries.view.cache.activecount.ActiveSqlCount

/** Active service and active SQL counts by elapsed-time range, by domain (the /cache/active-count answers). */
class ActiveCountCache(
    private val activeDomainIdsFn: () -> List<Short>,
    private val activeServiceCount: ActiveServiceCount,
    private val activeSqlCount: ActiveSqlCount
) : AsyncUpdateCache {
    init {
        DashboardCacheBeanProcessor.registerSecondUnit(this)
    }

    override fun update() = updateDomains(activeDomainIdsFn) {
        listOf(activeServiceCount.pendingResponse(it), activeSqlCount.pendingResponse(it))
    }

    fun service(): Map<Short, ActiveServiceCountBySecondRangeResponse> = activeServiceCount.response()

    fun sql(): Map<Short, ActiveSqlCountBySecondRangeResponse> = activeSqlCount.response()
}
