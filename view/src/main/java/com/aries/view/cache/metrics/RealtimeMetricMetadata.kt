/*
 * Supplies metric id lists for each realtime cache. The first three follow the enums' declaration
 * order, and the last is a fixed pair.
 */
package com.aries.view.cache.metrics

import com.aries.view.constant.RealtimeMetrics

object RealtimeMetricMetadata {

    fun domainMetricIds() = RealtimeMetrics.Domain.values().map { it.value }
    fun instanceMetricIds() = RealtimeMetrics.Instance.values().map { it.value }
    fun businessMetricIds() = RealtimeMetrics.Business.values().map { it.value }
    fun agentRateMetricIds() = listOf(601.toShort(), 605.toShort())

}
