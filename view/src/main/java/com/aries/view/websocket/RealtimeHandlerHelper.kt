/*
 * Fills metric sections with zeros and runs asynchronous data-server requests for alive-event
 * counts and alive events. Each request marshals its input, sends it through
 * SuspendedDataServerService with a timeout, and unmarshals the response bytes. futureOf starts
 * that work at once on ViewServerCoroutineScope and returns a future whose get blocks until the
 * result is ready.
 */
package com.aries.view.websocket

import aries.net.CommandRequest
import aries.net.CommandResponse
import com.aries.data.viewdata.AliveEventCountByLevelViewData
import com.aries.data.viewdata.EventViewData
import com.aries.data.viewdata.GetAliveEventsOnCacheSearchCondition
import com.aries.data.viewdata.OTypeOidPairViewData
import com.aries.data.viewdata.ViewDataSerializer
import com.aries.view.core.nio.CommandResponseUtil
import com.aries.view.core.nio.SuspendedDataServerService
import com.aries.view.service.ViewDataResponseFuture
import com.aries.view.service.perf.DataServerCallTimeoutMillis
import kotlinx.coroutines.async
import kotlinx.coroutines.runBlocking

object RealtimeHandlerHelper {

    /**
     * Replaces any existing entry for domainId in each section; for example, oidList [5, 7] puts
     * {5=0.0, 7=0.0} in all four, and an empty oidList stores an empty map.
     */
    fun fillByZeroData(domainId: Short, oidList: IntArray, section0: MutableMap<Short, Map<Int, Any>>,section1: MutableMap<Short, Map<Int, Any>>,section2: MutableMap<Short, Map<Int, Any>>,section3: MutableMap<Short, Map<Int, Any>>) {

        // every oid gets a zero value; the same map is shared by all four sections
        val zeroData = oidList.associateWith { 0.0f }
        listOf(section0, section1, section2, section3)
                .forEach { it[domainId] = zeroData }
    }


    fun getAliveEventCountByLevel(domainId: Short, request: List<OTypeOidPairViewData>, timeoutMillis: DataServerCallTimeoutMillis): ViewDataResponseFuture<Map<OTypeOidPairViewData, AliveEventCountByLevelViewData>> =
            futureOf {
                // Inside its own initializer the new local is not yet in scope, so the marshalled
                // value is the request parameter list.
                val request = CommandRequest(730.toShort(), 9.toByte(),
                        ViewDataSerializer.marshall(request))
                // A response that is not a CommandResponse throws here, and the exception reaches
                // the caller through get.
                val response = SuspendedDataServerService.call(domainId, request, timeoutMillis.intValue()) as CommandResponse
                ViewDataSerializer.unmarshall<Map<OTypeOidPairViewData, AliveEventCountByLevelViewData>>(CommandResponseUtil.getDataAsBytes(response))
            }

    fun getAliveEvents(domainId: Short, pairs: List<OTypeOidPairViewData>, countLimit: Int, timeout: DataServerCallTimeoutMillis): ViewDataResponseFuture<List<EventViewData>> =
            futureOf {
                // The pairs and countLimit travel together in one condition object.
                val gaeCondition = GetAliveEventsOnCacheSearchCondition(pairs, countLimit)
                val request = CommandRequest(730.toShort(), 8.toByte(),
                        ViewDataSerializer.marshall(gaeCondition))
                val response = SuspendedDataServerService.call(domainId, request, timeout.intValue()) as CommandResponse
                ViewDataSerializer.unmarshall<List<EventViewData>>(CommandResponseUtil.getDataAsBytes(response))
            }


    private fun <R> futureOf(block: suspend () -> R): ViewDataResponseFuture<R> {
        // async starts the work at once, before get is called; an exception from block is kept in
        // deferred and rethrown by await.
        val deferred = ViewServerCoroutineScope.async { block() }
        return object : ViewDataResponseFuture<R> {
            override fun get(): R {
                // Blocks the calling thread; because deferred completes only once, repeated get
                // calls return the same result.
                return runBlocking { deferred.await() }
            }
        }
    }

}
