package com.aries.view.api

import aries.core.SystemOidUtil
import com.aries.data.viewdata.AutoProfileSetting
import com.aries.view.export.DataServerServiceForExport
import com.aries.view.service.mng.SuspendedAutoProfileService
import com.aries.view.service.perf.CommandCallTimeout
import kotlinx.coroutines.runBlocking

/** /api-v2/auto-profile/instance/{domainId}/list: each instance with its name and whether auto profiling is on. */
object GetInstanceListWithAutoProfileFlagApi {
    var instanceIds: (Short) -> List<Short> = { domainId ->
        DataServerServiceForExport.callGetAllAgentList(domainId).map { it.instanceId }
    }
    var allSettings: (Short) -> List<AutoProfileSetting> = { domainId ->
        runBlocking { SuspendedAutoProfileService.getAllConfigs(domainId, CommandCallTimeout()) }
    }
    var agentShortName: (Short, Int) -> String = { domainId, instanceOid -> AgentShortName.of(domainId, instanceOid) }

    fun process(domainId: Short): JsonResponse {
        val enabledOids = allSettings(domainId).filter { it.enabled }.map { it.instanceOid }.toSet()
        return JsonResponse(instanceIds(domainId).sorted().map { instanceId ->
            val oid = SystemOidUtil.toOid(instanceId)
            mapOf(
                "instanceId" to instanceId,
                "name" to agentShortName(domainId, oid),
                "autoProfile" to (oid in enabledOids)
            )
        })
    }
}
