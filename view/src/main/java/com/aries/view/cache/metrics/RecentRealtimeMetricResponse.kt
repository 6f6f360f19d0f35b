/*
 * Wraps a response TMAP; construction throws IllegalArgumentException unless both dataServerTime
 * and values keys exist, and the accessors read them through StrictMap.
 */
package com.aries.view.cache.metrics

import aries.lang.TMAP
import aries.util.StrictMap

data class RecentRealtimeMetricResponse(private val original:TMAP) {
    init {
        require(original.containsKey("dataServerTime"))
        require(original.containsKey("values"))
    }

    fun dataServerTime():Long{
        return StrictMap.getLong(original,"dataServerTime")
    }

    fun values():Map<String,Any>{
        // Copied into a plain Kotlin map.
        return StrictMap.getMAP(original,"values").toMap()
    }
}
