/*
 * Holds the count request already sent for one domain. When update is called, it stores that reply
 * in the cache shared with EventCount, under the domain id.
 */
package com.aries.view.cache.event

import com.aries.data.viewdata.AliveEventCountByLevelViewData
import com.aries.data.viewdata.OTypeOidPairViewData
import com.aries.view.cache.AsyncUpdateCache
import com.aries.view.cache.PendingResponse
import com.aries.view.cache.TimeLimitCache

class PendingEventCount(private val domainId: Short,
                        private val pending: PendingResponse<Map<OTypeOidPairViewData, AliveEventCountByLevelViewData>>,
                        private val cache: TimeLimitCache<Short, Map<OTypeOidPairViewData, AliveEventCountByLevelViewData>>)
    : AsyncUpdateCache {

    override fun update() {
        // The reply replaces any entry this domain id already held.
        cache.put(domainId, pending.response())
    }
}
