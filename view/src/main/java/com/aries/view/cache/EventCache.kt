package com.aries.view.cache

import com.aries.data.viewdata.AliveEventCountByLevelViewData
import com.aries.data.viewdata.EventViewData
import com.aries.data.viewdata.OTypeOidPairViewData
import com.aries.view.cache.event.EventCount
import com.aries.view.cache.event.EventList

/** Alive event counts by level and the latest alive events, by domain (the /cache/event answers). */
class EventCache(
    private val activeDomainIdsFn: () -> List<Short>,
    private val eventCount: EventCount,
    private val eventList: EventList
) : AsyncUpdateCache {
    init {
        DashboardCacheBeanProcessor.registerSecondUnit(this)
    }

    override fun update() = updateDomains(activeDomainIdsFn) {
        val ariesObjects = AriesObjects.of(it)
        listOf(eventCount.pendingResponse(it, ariesObjects), eventList.pendingResponse(it, ariesObjects))
    }

    fun count(): Map<Short, Map<OTypeOidPairViewData, AliveEventCountByLevelViewData>> = eventCount.response()

    fun list(): Map<Short, List<EventViewData>> = eventList.response()
}
