/*
 * Declares a per-domain source of recent realtime metric values, plus a fake for tests that
 * answers with one canned sample. The fake builds its pending response locally from its own
 * fields. It therefore never reads the supplied last-snapshot-id map and needs no data server.
 */
package com.aries.view.cache.metrics

import com.aries.data.db.StoreKey
import com.aries.data.viewdata.TimeAndValue

import java.util.concurrent.ConcurrentHashMap
import java.util.function.Supplier

interface RecentRealtimeMetric {
    fun domainId(): Short

    fun values(lastSnapshotIdByStoreKey: Supplier<ConcurrentHashMap<StoreKey,SnapshotId>>):RealtimeMetricsAndServerTimeFromAsyncResponse

    data class Fake(
        private val domainId:Short,
        private val oid:Int,
        private val metricId:Short,
        val timeAndValue: TimeAndValue):RecentRealtimeMetric{
        override fun domainId(): Short {
            return domainId
        }

        /**
         * otype is fixed at 1, so the response holds one store key built from 1, metricId and oid,
         * carrying a single time/value pair.
         */
        override fun values(lastSnapshotIdByStoreKey: Supplier<ConcurrentHashMap<StoreKey, SnapshotId>>): RealtimeMetricsAndServerTimeFromAsyncResponse {
            return RealtimeMetricsAndServerTimeFromAsyncResponse(
                RecentRealtimeMetricAsyncResponse(
                    RecentRealtimeMetricResponseFromTYPE(
                        otype = 1,
                        oid = oid,
                        metricId,
                        timeAndValue = timeAndValue,
                        snapshotId = "snapshotId"
                    ).pendingResponse()
                )
            )
        }

    }
}
