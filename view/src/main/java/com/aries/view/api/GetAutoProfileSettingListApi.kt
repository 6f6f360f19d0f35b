/*
 * Builds a JSON response with every auto-profile setting of one domain. Each setting is
 * marshalled, turned into a map and given an extra "name" entry, looked up from the domain and the
 * map's instanceOid. Both lookups are held in mutable function fields, so they can be replaced
 * before process runs.
 */
package com.aries.view.api

import com.aries.data.viewdata.AutoProfileSetting
import com.aries.view.api.serialization.AutoProfileSettingSerialization
import com.aries.view.service.mng.SuspendedAutoProfileService
import com.aries.view.service.perf.CommandCallTimeout
import com.aries.view.util.JSONUtil
import kotlinx.coroutines.runBlocking

object GetAutoProfileSettingListApi {
    /**
     * Blocks the calling thread on the suspending service call, with a new timeout created on each
     * call.
     */
    var allSettings: (Short) -> List<AutoProfileSetting> = { domainId ->
        runBlocking { SuspendedAutoProfileService.getAllConfigs(domainId, CommandCallTimeout()) }
    }
    var agentShortName: (Short, Int) -> String = { domainId: Short, instanceOid: Int ->
        AgentShortName.of(domainId, instanceOid)
    }

    fun process(domainId: Short): ApiV2Response {
        return runBlocking {
            // The instanceOid entry must hold an Int, or the cast throws.
            JsonResponse(data = allSettings(domainId)
                .map { AutoProfileSettingSerialization.marshall(it) }
                .map { JSONUtil.toMap(it) }
                .map { response ->
                    response + mapOf(
                        Pair("name", agentShortName(domainId, response["instanceOid"] as Int))
                    )
                }
            )
        }
    }
}
