/*
 * Serves a domain's cached active service and SQL counts over HTTP. Each handler looks up the
 * domain in an ActiveCountCache map keyed by domain id, then reshapes the cached response into a
 * map of named count tables. The injected cache is the only state, and it is only read.
 */
package com.aries.view.web.restapi.cache

import com.aries.data.viewdata.ActiveServiceCountBySecondRangeResponse
import com.aries.data.viewdata.ActiveSqlCountBySecondRangeResponse
import com.aries.view.cache.ActiveCountCache
import org.springframework.web.bind.annotation.RequestMapping
import org.springframework.web.bind.annotation.RequestParam
import org.springframework.web.bind.annotation.ResponseBody
import org.springframework.web.bind.annotation.RestController
import java.io.Serializable

@RestController
@RequestMapping("/cache/active-count")
class ActiveCountCacheController(
    private val cache: ActiveCountCache
) {
    /**
     * With no method attribute, this mapping answers any HTTP method, as does the /sql mapping
     * below.
     */
    @RequestMapping("/service")
    @ResponseBody
    fun serviceCount(@RequestParam domainId: Short): Map<String, Map<out Serializable, Any>> {
        // A domain missing from the cache makes error throw IllegalStateException rather than
        // return an empty body.
        val response = cache.service()[domainId] ?: error("response cannot be null")
        return mapOf(
            "domain" to response.countForDomainOrEmpty,
            "instance" to response.countByInstanceOrEmpty,
            "business" to response.countByBusinessOrEmpty
        )
    }

    @RequestMapping("/sql")
    @ResponseBody
    fun sqlCount(@RequestParam domainId: Short): Map<String, Map<out Serializable, Any>> {
        // This is the same lookup as serviceCount, but the SQL response has no per-business table,
        // so only the domain and instance keys are returned.
        val response = cache.sql()[domainId] ?: error("response cannot be null")
        return mapOf(
            "domain" to response.countForDomainOrEmpty,
            "instance" to response.countByInstanceOrEmpty
        )
    }
}
