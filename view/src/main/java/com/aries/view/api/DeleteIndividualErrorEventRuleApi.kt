/*
 * Builds the removal request for an individual error event rule and sends it to the domain's data
 * server, blocking until the call returns within the fast timeout.
 */
package com.aries.view.api

import aries.core.SystemOidUtil
import com.aries.view.core.nio.SuspendedDataServerService
import com.aries.view.service.mng.EventRuleService
import com.aries.view.service.perf.FastDataServerCallTimeOut
import kotlinx.coroutines.runBlocking

object DeleteIndividualErrorEventRuleApi {
  fun process(domainId: Short, errorType: Short, instanceId: Short): JsonResponse {
    EventRuleService.removeIndividualErrorEventRequestOf(errorType, SystemOidUtil.toOid(instanceId))
      .let { runBlocking { SuspendedDataServerService.call(domainId, it, FastDataServerCallTimeOut.intValue()) } }
    return JsonResponse("OK")
  }
}
