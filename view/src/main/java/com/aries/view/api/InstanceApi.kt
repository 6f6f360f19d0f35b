package com.aries.view.api

import aries.core.SystemOidUtil
import com.aries.view.service.perf.CommandCallTimeout

/**
 * /api-v2/manage/instance/{domainId}/{instanceId}: the instance's names and status;
 * .../{instanceId}/name/{newName}: renames it; .../{instanceId}/remove: removes it from the domain.
 */
object InstanceApi {
    fun process(domainId: Short, instanceId: Short, subPath: List<String>): JsonResponse {
        val oid = SystemOidUtil.toOid(instanceId)
        val agents = SpringContext.agentService
        if (subPath.isEmpty()) {
            val agent = agents.findAgent(domainId, oid, CommandCallTimeout()) ?: throw NotFoundException.of("instance($instanceId)")
            return JsonResponse(mapOf(
                "instanceId" to instanceId,
                "name" to agent.shortName,
                "longName" to agent.longName,
                "status" to agent.status
            ))
        }
        return when (val action = subPath[0]) {
            "name" -> {
                val name = RequiredPath.stringFrom(subPath, 1)
                val old = agents.findAgent(domainId, oid, CommandCallTimeout())?.shortName ?: ""
                check(agents.modifyName(domainId, oid, name, old, CommandCallTimeout())) { "instance $instanceId is not renamed" }
                JsonResponse("OK")
            }
            "remove" -> {
                check(agents.remove(domainId, oid, CommandCallTimeout())) { "instance $instanceId is not removed" }
                JsonResponse("OK")
            }
            else -> throw NotFoundException.of(action)
        }
    }
}
