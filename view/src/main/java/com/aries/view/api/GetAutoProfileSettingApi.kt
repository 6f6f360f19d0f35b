/*
 * Returns an agent instance's auto profile setting as JSON plus its short name. The instance id is
 * read as a short from the first sub path segment and converted to an oid. Both the setting fetch
 * and the name lookup are held in var lambdas, so either can be replaced at runtime. The setting
 * is marshalled, turned into a map, and extended with a "name" entry.
 */
package com.aries.view.api

import aries.core.SystemOidUtil
import com.aries.view.api.serialization.AutoProfileSettingSerialization
import com.aries.view.service.mng.SuspendedAutoProfileService
import com.aries.view.service.perf.CommandCallTimeout
import com.aries.view.util.JSONUtil
import kotlinx.coroutines.runBlocking

object GetAutoProfileSettingApi {

    /**
     * Blocks the calling thread until the suspended service returns or the CommandCallTimeout ends
     * the call.
     */
    var setting =
        { domainId: Short, instanceOid: Int ->
            runBlocking { SuspendedAutoProfileService.getSetting(domainId, instanceOid, CommandCallTimeout()) }
        }

    var agentShortName =
        { domainId: Short, instanceOid: Int -> AgentShortName.of(domainId, instanceOid) }

    fun process(domainId: Short, subPath: List<String>): ApiV2Response =
        runBlocking {
            val instanceId = RequiredPath.shortFrom(subPath, 0)
            val oid = SystemOidUtil.toOid(instanceId)
            // The "name" entry is added last with map plus, so it overrides any "name" key already
            // in the serialized setting.
            JsonResponse(
                JSONUtil.toMap(
                    AutoProfileSettingSerialization.marshall(
                        setting(
                            domainId,
                            oid
                        )
                    )
                ) + mapOf("name" to agentShortName(domainId, oid))
            )
        }
}
