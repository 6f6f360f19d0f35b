/*
 * Lists a domain's instances as a JSON array holding one object with only an instanceId for each
 * agent.
 */
package com.aries.view.api

import com.aries.view.export.DataServerServiceForExport

object GetInstanceListApi {

  fun process(domainId: Short): JsonResponse {
    val agents = DataServerServiceForExport.callGetAllAgentList(domainId)
    val array = agents.map { agent -> mapOf("instanceId" to agent.instanceId) }
    return JsonResponse(array)
  }
}
