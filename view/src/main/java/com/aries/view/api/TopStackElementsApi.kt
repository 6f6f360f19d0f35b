package com.aries.view.api

import com.aries.data.viewdata.GetTopStackElementsRequest
import com.aries.data.viewdata.PartialResponseBySession
import com.aries.data.viewdata.TimeRangeViewData
import com.aries.view.api.response.StackElementsResponse
import kotlinx.coroutines.runBlocking

/**
 * /api-v2/stack-trace-statistic/top-elements/session (domainId, startTime, endTime, oids "1_2"): starts
 * the search of the most sampled stack elements (729/8) and gives its sessionId;
 * .../top-elements/data (domainId, sessionId): the next part of the answer (729/9).
 */
object TopStackElementsApi {
    var caller: SuspendedCommandCaller = ParentStackElementsApi.caller

    fun process(subPath: List<String>, query: Map<String, String>): ApiV2Response =
        runBlocking {
            when (val pathElement = subPath[0]) {
                "session" -> JsonResponse(session(query))
                "data" -> JsonResponse(data(query))
                else -> throw NotFoundException.of(pathElement)
            }
        }

    internal suspend fun session(query: Map<String, String>): Map<String, String> {
        val domainId: Short = query.getValue("domainId").toShort()
        val elementIds: List<Int> = query.getOrDefault("oids", "")
            .takeIf { it.isNotEmpty() }
            ?.split("_")
            ?.map { it.toInt() }
            ?: emptyList()
        val request = GetTopStackElementsRequest(
            elementIds,
            TimeRangeViewData(query.getValue("startTime").toLong(), query.getValue("endTime").toLong())
        )
        val sessionId: String = caller.call(domainId, 8, request)
        return mapOf("sessionId" to sessionId)
    }

    internal suspend fun data(query: Map<String, String>): Map<String, Any> {
        val domainId: Short = query.getValue("domainId").toShort()
        val data: PartialResponseBySession<*> = caller.call(domainId, 9, query.getValue("sessionId"))
        return StackElementsResponse.of(data)
    }
}
