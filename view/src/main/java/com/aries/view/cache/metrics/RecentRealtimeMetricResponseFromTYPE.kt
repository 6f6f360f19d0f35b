/*
 * Builds, without any network call, a future whose get() encodes one metric sample as a
 * data-server response. Its map layout is the one that RecentRealtimeMetricResponse and
 * RecentRealtimeMetricValues read back. It holds dataServerTime, then values keyed by the
 * StoreKey's numeric key as a string, each entry holding a pairs list and a snapshotId.
 */
package com.aries.view.cache.metrics

import aries.lang.DOUBLE
import aries.lang.LONG
import aries.lang.STRING
import aries.lang.TLIST
import aries.lang.TMAP
import aries.net.CommandResponse

import com.aries.data.db.StoreKey
import com.aries.data.viewdata.TimeAndValue
import com.aries.view.core.nio.DataServerCommandResponseFuture

class RecentRealtimeMetricResponseFromTYPE(private val otype : Byte,
                                           private val oid: Int,
                                           private val metricId:Short,
                                           private val timeAndValue: TimeAndValue,
                                           private val snapshotId:String){
    fun pendingResponse(): DataServerCommandResponseFuture {
        return object :DataServerCommandResponseFuture {
            override fun get(): CommandResponse {
                // Each get() builds a fresh map, so repeated calls give equal but separate
                // responses.
                val tmap = TMAP()
                // The server time reuses the sample's own time, so both times are equal.
                tmap.put(
                    "dataServerTime",
                    LONG(
                        timeAndValue.time
                    )
                )
                tmap.put("values", TMAP().apply {
                    // The key string must parse back with toLong(), because
                    // RecentRealtimeMetricValues rebuilds the StoreKey from it.
                    put(StoreKey(otype,metricId,oid).key.toString(),TMAP().apply {
                        put("pairs", TLIST().apply {
                            add(TMAP().apply {
                                put("time", LONG(timeAndValue.time))
                                put("value", DOUBLE(timeAndValue.value))
                            })
                        })
                        put("snapshotId",STRING(snapshotId))
                    })
                })
                return CommandResponse(tmap.toBytes())
            }
        }
    }
}
