/*
 * Serves a domain's cached event counts per object, and its cached event list, from EventCache.
 * Each value is read from a map keyed by domain id.
 */
package com.aries.view.web.restapi.cache

import com.aries.data.viewdata.EventViewData
import com.aries.view.cache.EventCache
import com.aries.view.cache.event.EventCountCacheResponse
import org.springframework.web.bind.annotation.GetMapping
import org.springframework.web.bind.annotation.RequestParam
import org.springframework.web.bind.annotation.ResponseBody
import org.springframework.web.bind.annotation.RequestMapping
import org.springframework.web.bind.annotation.RestController

@RestController
@RequestMapping("/cache/event")
class EventCacheController(
    private val cache: EventCache
) {
    @GetMapping("/count")
    @ResponseBody
    fun count(@RequestParam domainId: Short): EventCountCacheResponse {
        // A domain absent from the count map makes error throw IllegalStateException rather than
        // produce an empty response.
        return EventCountCacheResponse(
            countByAriesObject = cache.count()[domainId] ?: error("response should not be null")
        )
    }

    @GetMapping("/list")
    @ResponseBody
    fun list(@RequestParam domainId: Short): List<EventViewData> {
        // The cached list is returned as looked up, with no filtering here, and a missing domain
        // fails the same way as in count.
        return cache.list()[domainId] ?: error("response should not be null")
    }
}
