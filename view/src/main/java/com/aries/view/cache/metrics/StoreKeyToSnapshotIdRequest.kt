/*
 * Serializes the given store-key-to-snapshot-id TMAP and a start time into the bytes of a new
 * two-entry TMAP.
 */
package com.aries.view.cache.metrics

import aries.lang.LONG
import aries.lang.TMAP

data class StoreKeyToSnapshotIdRequest(private val storeKeyToSnapshotId:TMAP,
                                       private val startTime:Long) {

    fun bytes():ByteArray{

        return TMAP().apply {
            put("storeKeyToSnapshotIdOrEmptyMap",storeKeyToSnapshotId)
            put("startTimeForNoSnapshot", LONG(startTime))
        }.toBytes()
    }
}
