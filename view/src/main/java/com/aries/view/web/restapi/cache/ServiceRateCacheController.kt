/*
 * Returns the cached per-second service rate response of one domain, taken from ServiceRateCache's
 * map keyed by domain id.
 */
package com.aries.view.web.restapi.cache

import com.aries.data.viewdata.ServiceRateBySecondRangeResponse
import com.aries.view.cache.ServiceRateCache
import org.springframework.web.bind.annotation.GetMapping
import org.springframework.web.bind.annotation.RequestMapping
import org.springframework.web.bind.annotation.RequestParam
import org.springframework.web.bind.annotation.ResponseBody
import org.springframework.web.bind.annotation.RestController

@RestController
@RequestMapping("/cache")
class ServiceRateCacheController(
    private val cache: ServiceRateCache
) {
    @GetMapping("/service-rate")
    @ResponseBody
    fun snapshot(@RequestParam domainId: Short): ServiceRateBySecondRangeResponse {
        // An unknown domain makes error throw IllegalStateException; no empty response is built.
        return cache.serviceRate()[domainId] ?: error("response cannot be null")
    }
}
