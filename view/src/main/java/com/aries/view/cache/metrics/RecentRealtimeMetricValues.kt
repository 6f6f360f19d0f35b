/*
 * Flattens a response into Metric objects. Each values key is parsed back into a StoreKey.
 */
package com.aries.view.cache.metrics

import com.aries.data.db.StoreKey

class RecentRealtimeMetricValues(private val response: RecentRealtimeMetricResponse){
    fun values():List<Metric>{
        return response.values().entries.map {
            val storeKey = StoreKey(it.key.toLong())
            val snapshotIdAndPairs = SnapshotIdAndTimeValuePair(it.value as Map<String, Any>)
            // An entry with three pairs yields three Metrics sharing its oid, mxid and snapshot
            // id.
            snapshotIdAndPairs.timeValuePairs().map {
                Metric(
                    storeKey.oid,storeKey.mxid,TimeAndValueFromMap(it).timeAndValue(),SnapshotId(snapshotIdAndPairs.snapshotId()))
            }
        }.flatten()
    }
}
