package com.aries.view.api

import aries.core.SystemOidUtil
import com.aries.data.viewdata.TransactionViewData

/**
 * /api-v2/transaction/reactor-family?domainId=&guid=&startTime=&endTime= : the transactions that share the
 * GUID of a reactive (reactor) request, in the order they ended.
 */
object ReactorTransactionFamilyApi {
    var search: (Short, Long, Long, ByteArray) -> List<TransactionViewData> = { domainId, from, to, guid ->
        SpringContext.getXviewService().searchByGuidList(domainId, from, to, guid)
    }

    fun process(query: Map<String, String>): JsonResponse {
        val domainId = query["domainId"]?.toShortOrNull() ?: throw BadRequestException.of("domainId is required")
        val guid = query["guid"]?.takeIf { it.isNotEmpty() } ?: throw BadRequestException.of("guid is required")
        val startTime = query["startTime"]?.toLongOrNull() ?: throw BadRequestException.of("startTime is required")
        val endTime = query["endTime"]?.toLongOrNull() ?: throw BadRequestException.of("endTime is required")
        val family = search(domainId, startTime, endTime, guid.toByteArray(Charsets.UTF_8))
            .sortedBy { it.agentEndTime }
            .map {
                mapOf(
                    "transactionId" to it.id,
                    "instanceId" to SystemOidUtil.getInstanceIdV2(it.instanceOid),
                    "applicationName" to it.applicationName,
                    "startTime" to it.agentEndTime - it.elapsedTime,
                    "endTime" to it.agentEndTime,
                    "collectTime" to it.collectTime,
                    "elapsedTime" to it.elapsedTime,
                    "errorType" to it.mostImportantErrorTypeOrZero
                )
            }
        return JsonResponse(family)
    }
}
