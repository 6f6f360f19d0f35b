/*
 * Returns a domain's common error event rules as JSON. One synchronous data server call fetches
 * the rules for every error type key, each table row is parsed into a status, and each status
 * becomes a map of its readable type name plus the rule's response fields.
 */
package com.aries.view.api

import aries.def.ErrorTypeDef
import aries.lang.TableHelper
import com.aries.view.core.nio.CommandResponseUtil
import com.aries.view.core.nio.DataServerServiceBySync
import com.aries.view.helper.CommonErrorEventRuleTableParser
import com.aries.view.service.mng.ErrorEventRuleStatus
import com.aries.view.service.mng.EventRuleService
import com.aries.view.service.perf.FastDataServerCallTimeOut

object GetErrorEventRuleListApi {

  fun process(domainId: Short): JsonResponse {
    val data = allEventRuleStatusOf(domainId)
    val array = data.map { status ->
      val rule = status.commonRule
      val typeName = ErrorTypeDef.names.getName(status.errorType)
      val typeMap = mapOf("errorType" to typeName)
      // Kotlin's map plus keeps the right-hand value, so a rule field named errorType would
      // replace the type name.
      typeMap + NonComparingBaseEventRuleResponse.of(rule)
    }
    return JsonResponse(array)
  }

  private fun allEventRuleStatusOf(domainId: Short): List<ErrorEventRuleStatus> {
    val types =  ErrorTypeDef.names.shortKeys()
    val request = EventRuleService.commonErrorEventRuleListRequestOf(types)
    val response = DataServerServiceBySync.call(domainId, request, FastDataServerCallTimeOut.intValue())
    val table = TableHelper(CommandResponseUtil.getDataAsTABLE(response))
    // One status per row, in table order; an empty table gives an empty array.
    return (0 until table.size()).map { i ->
      CommonErrorEventRuleTableParser.parse(table, i)
    }
  }
}
