package com.aries.view.api

import com.aries.view.core.nio.SuspendedDataServerService
import com.aries.view.service.mng.EventRuleService
import com.aries.view.service.perf.FastDataServerCallTimeOut
import aries.core.SystemOidUtil
import kotlinx.coroutines.runBlocking

/** .../error/{errorType}/individual-setting/{instanceId}: whether the error event rule applies to one instance. */
object IndividualErrorEventRuleApi {
    fun process(method: String, domainId: Short, errorType: Short, subPath: List<String>, body: String): ApiV2Response {
        val instanceId = RequiredPath.shortFrom(subPath, 0)
        return when (method) {
            "GET" -> GetIndividualErrorEventRuleApi.process(domainId, errorType, instanceId)
            "PUT" -> {
                val applied = JsonBodyRequest.from(body) as? Boolean ?: throw BadRequestException.of("true or false is expected")
                val request = EventRuleService.individualErrorEventSetRequestOf(errorType, SystemOidUtil.toOid(instanceId), applied)
                runBlocking { SuspendedDataServerService.call(domainId, request, FastDataServerCallTimeOut.intValue()) }
                JsonResponse("OK")
            }
            "DELETE" -> DeleteIndividualErrorEventRuleApi.process(domainId, errorType, instanceId)
            else -> throw BadMethodException.of(method)
        }
    }
}
