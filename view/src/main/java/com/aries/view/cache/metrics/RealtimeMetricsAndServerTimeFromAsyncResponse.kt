/*
 * Defers reading the async response until metricsWithServerTime is called. The values and the
 * server time then come from that same response.
 */
package com.aries.view.cache.metrics

class RealtimeMetricsAndServerTimeFromAsyncResponse(private val asyncResponse: RecentRealtimeMetricAsyncResponse) {

    fun metricsWithServerTime(): RealtimeMetricsAndServerTime {
        val response = asyncResponse.response()
        return RealtimeMetricsAndServerTime(RecentRealtimeMetricValues(response).values(), response.dataServerTime())
    }
}
