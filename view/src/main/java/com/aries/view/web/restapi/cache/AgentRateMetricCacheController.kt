/*
 * Returns the latest cached agent arrival or reject rate for each requested object id in a domain.
 * Metric names are turned into MxDef short ids and checked against RealtimeMetricMetadata's agent
 * rate ids before RealtimeMetricSnapshotCache is read. Only the last time/value point of each
 * series is kept.
 */
package com.aries.view.web.restapi.cache

import aries.def.MxDef
import com.aries.data.viewdata.TimeAndValue
import com.aries.view.cache.RealtimeMetricSnapshotCache
import com.aries.view.cache.metrics.RealtimeMetricMetadata
import org.springframework.web.bind.annotation.GetMapping
import org.springframework.web.bind.annotation.RequestMapping
import org.springframework.web.bind.annotation.RequestParam
import org.springframework.web.bind.annotation.ResponseBody
import org.springframework.web.bind.annotation.RestController

@RestController
@RequestMapping("/cache/realtime-metric")
class AgentRateMetricCacheController(
    private val cache: RealtimeMetricSnapshotCache
) {
    @GetMapping("/agent-rate")
    @ResponseBody
    fun snapshot(
        @RequestParam domainId: Short,
        @RequestParam oids: List<Int>,
        @RequestParam metricNames: List<String>
    ): Map<Int, List<Pair<String, TimeAndValue>>> {
        val metricIds = metricNames.map { MxDef.names.getShortKey(it) }
        metricIds.forEach {
            // A failed require throws IllegalArgumentException, which CacheExceptionAdvice turns
            // into a 400 response carrying this message.
            require(it in RealtimeMetricMetadata.agentRateMetricIds()) {
                "use either agent_arrival_rate or agent_reject_rate"
            }
        }
        // Each oid maps to a list of (metric name, last point) pairs. last() throws
        // NoSuchElementException if a cached series is empty.
        return cache.metrics().values(
            domainId,
            1,
            oids,
            metricIds
        ).map { (oid, metrics) ->
            oid to metrics.map { (metricName, timeAndValues) ->
                metricName to timeAndValues.last()
            }
        }.toMap()
    }
}
