/*
 * Pairs fetched metric values with the data server's reported time.
 */
package com.aries.view.cache.metrics

data class RealtimeMetricsAndServerTime(val values: List<Metric>, val dataServerTime: MetricTimeInUnixSecond)
