/*
 * Wraps a pending data-server command future; response() calls get() and turns the returned
 * command's data TMAP into a validated RecentRealtimeMetricResponse.
 */
package com.aries.view.cache.metrics

import aries.lang.TMAP

import com.aries.view.core.nio.CommandResponseUtil
import com.aries.view.core.nio.DataServerCommandResponseFuture

class RecentRealtimeMetricAsyncResponse(private val future: DataServerCommandResponseFuture) {
    fun response():RecentRealtimeMetricResponse{
        val dataAsTMAP = CommandResponseUtil.getDataAsTMAP(future.get())
        return RecentRealtimeMetricResponse(dataAsTMAP)
    }
}
