/*
 * Reports whether an individual error event rule is applied to one instance. The first process
 * fetches the rules for an error type, and the second scans that response for the instance's row
 * and returns its applied flag.
 */
package com.aries.view.api

import aries.core.SystemOidUtil
import aries.lang.TableHelper
import aries.net.CommandResponse
import com.aries.view.core.nio.CommandResponseUtil
import com.aries.view.core.nio.SuspendedDataServerService
import com.aries.view.service.mng.EventRuleService
import com.aries.view.service.perf.FastDataServerCallTimeOut
import kotlinx.coroutines.runBlocking

object GetIndividualErrorEventRuleApi {

  fun process(domainId: Short, errorType: Short, instanceId: Short): ApiV2Response {
    val request = EventRuleService.individualErrorEventRuleListRequestOf(errorType)
    // runBlocking holds the calling thread until the suspending call returns.
    val response = runBlocking {
      SuspendedDataServerService.call(domainId, request, FastDataServerCallTimeOut.intValue())
    }
    return process(instanceId, response)
  }

  fun process(instanceId: Short, response: CommandResponse): JsonResponse {
    val instanceOid = SystemOidUtil.toOid(instanceId)
    val table = TableHelper(CommandResponseUtil.getDataAsTABLE(response))
    // Each row is compared as a Long against the converted instance oid, and the first matching
    // row wins.
    val index = (0 until table.size()).firstOrNull { i -> table.longValue(i, "instanceOid") == instanceOid.toLong() }
    if (index != null) {
      val value = table.boolValue(index, "applied")
      return JsonResponse(value)
    }
    else {
      // Reached when no row matches, including when the table is empty.
      throw NotFoundException.of("individual-setting($instanceId)")
    }
  }
}
