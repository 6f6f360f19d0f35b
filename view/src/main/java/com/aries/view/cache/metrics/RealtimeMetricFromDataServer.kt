/*
 * Requests recent realtime metric values from the domain's data server for every pairing of metric
 * id and object id. values reads the shared snapshot map, storeKeyToSnapshotId turns it into a
 * TMAP keyed by store key text, and recentValues packs that map with startTime into one command.
 * The pending async reply is wrapped and returned without waiting for it.
 */
package com.aries.view.cache.metrics

import aries.lang.TMAP
import aries.lang.TYPE
import aries.lang.util.TypeConverter
import aries.net.CommandRequest
import com.aries.data.db.StoreKey
import com.aries.view.core.nio.DataServerCommandCaller
import com.aries.view.service.perf.DashboardCommandCallTimeout
import java.util.concurrent.ConcurrentHashMap
import java.util.function.Supplier

class RealtimeMetricFromDataServer(
        private val domainId: DomainId,
        private val startTime: MetricTimeInUnixSecond,
        private val oids: List<MetricObjectId>,
        private val metricIds: List<MetricId>,
        private val otype: ObjectType) : RecentRealtimeMetric {

    override fun domainId()= domainId

    override fun values(lastSnapshotIdByStoreKey: Supplier<ConcurrentHashMap<StoreKey, SnapshotId>>): RealtimeMetricsAndServerTimeFromAsyncResponse {
        // The supplier is read once per call, so each request uses the map as it is at that
        // moment.
        val storeKeyToSnapshotId = storeKeyToSnapshotId(lastSnapshotIdByStoreKey.get())
        return RealtimeMetricsAndServerTimeFromAsyncResponse(this.recentValues(storeKeyToSnapshotId))
    }

    private fun recentValues(storeKeyToSnapshotId: TMAP): RecentRealtimeMetricAsyncResponse {
        val command =
                CommandRequest(
                        520.toShort(), 70.toByte(),
                        StoreKeyToSnapshotIdRequest(storeKeyToSnapshotId, startTime).bytes())

        // The timeout comes from DashboardCommandCallTimeout.
        val asyncResponse = DataServerCommandCaller.send(domainId, command, DashboardCommandCallTimeout().intValue())
        return RecentRealtimeMetricAsyncResponse(asyncResponse)
    }

    private fun storeKeyToSnapshotId(lastSnapshotIdByStoreKey: ConcurrentHashMap<StoreKey, SnapshotId>): TMAP {
        val storeKeyToSnapshotId = TMAP()
        // There is one entry per pair, so 2 metric ids and 3 oids give 6 entries. Duplicate pairs
        // overwrite the same key, and empty lists give an empty map that is still sent.
        for (metricId in metricIds) {
            for (oid in oids) {
                val storeKey = StoreKey(otype, metricId, oid)
                // Without a known snapshot, start from the first snapshot at startTime
                storeKeyToSnapshotId.put(
                        storeKey.key.toString(),
                        TypeConverter.toSTRING(lastSnapshotIdByStoreKey.get(storeKey)?.stringValue()?:"$startTime:0") as TYPE
                )
            }
        }
        return storeKeyToSnapshotId
    }
}
