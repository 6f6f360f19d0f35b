/*
 * Reads realtime metric series from RealtimeMetricRangeCache for chosen objects of one domain and
 * type. The object type name and metric names are resolved to OTypeDef and MxDef keys before the
 * lookup. latestMetrics reuses the full-series handler and keeps only the last point of each
 * series.
 */
package com.aries.view.web.restapi.cache

import aries.core.OTypeDef
import aries.def.MxDef
import com.aries.data.viewdata.TimeAndValue
import com.aries.view.cache.RealtimeMetricRangeCache
import org.springframework.web.bind.annotation.GetMapping
import org.springframework.web.bind.annotation.RequestMapping
import org.springframework.web.bind.annotation.RequestParam
import org.springframework.web.bind.annotation.ResponseBody
import org.springframework.web.bind.annotation.RestController
import java.util.Locale

@RestController
@RequestMapping("/cache/realtime-metric")
class RealtimeMetricsCacheController(
    private val cache: RealtimeMetricRangeCache
) {
    @GetMapping("/all")
    @ResponseBody
    fun metrics(
        @RequestParam domainId: Short,
        @RequestParam oids: List<Int>,
        @RequestParam otypeName: String,
        @RequestParam metricNames: List<String>
    ): HashMap<Int, HashMap<String, List<TimeAndValue>>> =
        cache.metrics().values(
            domainId,
            OTypeDef.names.getByteKey(otypeName.uppercase(Locale.getDefault())),
            oids,
            metricNames.map { MxDef.names.getShortKey(it) }
        )

    @GetMapping("/latest")
    @ResponseBody
    fun latestMetrics(
        @RequestParam domainId: Short,
        @RequestParam oids: List<Int>,
        @RequestParam otypeName: String,
        @RequestParam metricNames: List<String>
    ): Map<Int, List<Pair<String, TimeAndValue>>> {
        // This is a direct in-class call rather than an HTTP request, so the same key resolution
        // applies. last() throws NoSuchElementException on an empty series.
        val metrics = metrics(domainId, oids, otypeName, metricNames)
        return metrics.map { (oid, metrics) ->
            oid to metrics.map { (metricName, timeAndValues) ->
                metricName to timeAndValues.last()
            }
        }.toMap()
    }
}
