package com.aries.view.cache.metrics.standard

import com.aries.handler.perf.MetricValueMerger

/** Per-minute values folded into one value per summaryInterval minutes, with the metric's merger (sum, average, max). */
class StandardMetricAccumulation(
    private val timeValues: DoubleArray,
    private val summaryInterval: Long,
    private val valueMerger: MetricValueMerger
) {
    fun mergedValues(): List<Double> {
        require(summaryInterval > 0) { "summaryInterval must be positive: $summaryInterval" }
        val step = summaryInterval.toInt()
        return (timeValues.indices step step).map { start ->
            valueMerger.merge(timeValues, start, minOf(start + step, timeValues.size))
        }
    }
}
