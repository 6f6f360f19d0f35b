/*
 * Holds the event-list request already sent for one domain. On update, it stores that list in the
 * cache shared with EventList.
 */
package com.aries.view.cache.event

import com.aries.data.viewdata.EventViewData
import com.aries.view.cache.AsyncUpdateCache
import com.aries.view.cache.PendingResponse
import com.google.common.cache.Cache

class PendingEventList(private val domainId: Short,
                       private val pending: PendingResponse<List<EventViewData>>,
                       private val cache: Cache<Short, List<EventViewData>>)
    : AsyncUpdateCache {

    override fun update() {
        // The list replaces any list already cached for this domain id.
        cache.put(domainId, pending.response())
    }
}
