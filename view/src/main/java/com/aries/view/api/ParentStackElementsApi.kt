/*
 * Serves two request paths that together run a two-step exchange with the data server. "session"
 * builds a parent stack element request from the query and gets back a session id. "data" passes
 * that id to fetch the results. Both go through the replaceable caller, which sends command 729
 * with sub-code 10 or 11. A client must call session first and reuse its sessionId for data.
 * process blocks its thread until the call finishes.
 */
package com.aries.view.api

import aries.net.CommandRequest
import aries.net.CommandResponse
import com.aries.data.util.JavaObjectSerializer
import com.aries.data.viewdata.GetParentStackElementsRequest
import com.aries.data.viewdata.GetTopStackElementsRequest
import com.aries.data.viewdata.PartialResponseBySession
import com.aries.data.viewdata.TimeRangeViewData
import com.aries.view.api.response.StackElementsResponse
import com.aries.view.core.nio.SuspendedDataServerService
import com.aries.view.service.perf.CommandCallTimeout
import kotlinx.coroutines.runBlocking

object ParentStackElementsApi {

    // Sends command 729 with the given sub-command code and deserializes the response body.
    var caller: SuspendedCommandCaller = object : SuspendedCommandCaller {
        override suspend fun <O : Any> call(domainId: Short, level2: Byte, param: Any): O {
            val call: CommandResponse = SuspendedDataServerService.call(
                domainId, CommandRequest(
                    729, level2, JavaObjectSerializer.marshall(param)
                ), CommandCallTimeout().intValue()
            )
            val result = call.nullableBody
            // O is erased at runtime, so this cast is unchecked; a body of another type fails only
            // where the caller stores the result as a concrete type.
            return JavaObjectSerializer.unmarshall<Any>(result) as O
        }
    }

    fun process(subPath: List<String>, query: Map<String, String>): ApiV2Response {
        return runBlocking {
            // An empty subPath throws IndexOutOfBoundsException here, and any other first element
            // becomes a NotFoundException.
            when (val pathElement = subPath[0]) {
                "session" -> {
                    JsonResponse(session(query))
                }
                "data" -> {
                    JsonResponse(data(query))
                }
                else -> throw NotFoundException.of(pathElement)
            }
        }
    }

    internal suspend fun session(query: Map<String, String>): Map<String, String> {
        // getValue throws NoSuchElementException when a key is absent, and a value that does not
        // parse throws NumberFormatException.
        val domainId: Short = query.getValue("domainId").toShort()
        val startTime: Long = query.getValue("startTime").toLong()
        val endTime: Long = query.getValue("endTime").toLong()
        // The oids value is underscore-separated, so "12_7" becomes [12, 7], and a missing or
        // empty value gives an empty list.
        val elementIds: List<Int> = query.getOrDefault("oids", "")
            .takeIf { it.isNotEmpty() }
            ?.split("_")
            ?.map { it.toInt() }
            ?: emptyList()
        val data = GetTopStackElementsRequest(
            elementIds,
            TimeRangeViewData(startTime, endTime)
        )
        val methodHash: Int = query.getValue("methodHash").toInt()
        // Sub-code 10 starts the lookup, and the server answers with the session id string.
        val sessionId: String = caller.call(
            domainId, 10, GetParentStackElementsRequest(
                data, methodHash
            )
        )
        return mapOf(
            "sessionId" to sessionId,
        )
    }

    internal suspend fun data(query: Map<String, String>): Map<String, Any> {
        val domainId: Short = query.getValue("domainId").toShort()
        val sessionId: String = query.getValue("sessionId")
        // Sub-code 11 uses the id returned by session.
        val data: PartialResponseBySession<*> = caller.call(
            domainId, 11, sessionId
        )
        return StackElementsResponse.of(
            data
        )
    }

}
