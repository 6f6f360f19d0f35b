/*
 * Serves dashboard standard metrics for one domain from DashboardStandardMetricCache.
 * MetricStoreKeys builds the store keys for the requested object type, ids and metric names. The
 * domain's cached arrays are then filtered to those keys, and each array is merged into summary
 * values by StandardMetricAccumulation. The merged results are wrapped as a StandardMetricResponse
 * keyed by StoreKey.
 */
package com.aries.view.web.restapi.cache

import com.aries.data.db.StoreKey
import com.aries.handler.perf.MetricValueMergerFactory
import com.aries.view.cache.DashboardStandardMetricCache
import com.aries.view.cache.MetricStoreKeys
import com.aries.view.cache.metrics.standard.StandardMetricAccumulation
import com.aries.view.cache.metrics.standard.StandardMetricResponse
import com.aries.view.cache.metrics.standard.StandardMetricResponseByAriesObject
import org.springframework.web.bind.annotation.GetMapping
import org.springframework.web.bind.annotation.RequestMapping
import org.springframework.web.bind.annotation.RequestParam
import org.springframework.web.bind.annotation.ResponseBody
import org.springframework.web.bind.annotation.RestController

@RestController
@RequestMapping("/cache/standard-metric")
class DashboardStandardMetricCacheController(
    private val cache: DashboardStandardMetricCache
) {
    @GetMapping("/dashboard")
    @ResponseBody
    fun standardMetric(
        @RequestParam domainId: Short,
        @RequestParam otypeName: String,
        @RequestParam oids: List<Int>,
        @RequestParam metricNames: List<String>,
        @RequestParam summaryInterval: Long
    ): StandardMetricResponse {
        val mss = MetricStoreKeys(otypeName, oids, metricNames).list()
        // A domain absent from the cache makes !! throw NullPointerException. Requested keys that
        // have no cached array are simply left out of the result.
        return cache.metrics()[domainId]!!.filterKeys { it in mss }.map {
            storeKeyToAccumulation(it, summaryInterval)
        }.toMap().let {
            StandardMetricResponse(
                data = StandardMetricResponseByAriesObject(it)
            )
        }
    }

    /**
     * summaryInterval passes through unchanged. The merger comes from MetricValueMergerFactory for
     * the key's mxid, so each metric is combined in its own way.
     */
    private fun storeKeyToAccumulation(
        mss: Map.Entry<StoreKey, DoubleArray>,
        summaryInterval: Long,
    ) = mss.key to StandardMetricAccumulation(
        timeValues = mss.value,
        summaryInterval = summaryInterval,
        valueMerger = MetricValueMergerFactory.get(mss.key.mxid)
    ).mergedValues()
}
