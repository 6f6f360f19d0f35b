/*
 * Returns the entries of one agent instance's auto_profile_method_class config as a JSON string
 * list. The domain and instance ids come from the first two path segments.
 */
package com.aries.view.api

import com.aries.data.viewdata.AppliedAgentOptionViewData
import com.aries.view.service.SuspendedAgentConfigService
import com.aries.view.service.perf.CommandCallTimeout
import kotlinx.coroutines.runBlocking

object GetAutoProfiledMethodListApi {
    var appliedConfigs: (Short, Short) -> List<AppliedAgentOptionViewData> = { domainId: Short, instanceId: Short ->
        runBlocking {
            SuspendedAgentConfigService.getAppliedConfigs(domainId, instanceId, CommandCallTimeout())
        }
    }

    /**
     * Throws if subPath has fewer than two items or if either one is not a valid Short.
     */
    fun process(subPath: List<String>): ApiV2Response {
        return runBlocking {
            val domainId = subPath.get(0).toShort() //TODO validation
            val instanceId = subPath.get(1).toShort()
            // For "[a.B,c.D]" the result is ["a.B", "c.D"]. Items are not trimmed, and a missing
            // key or "[]" yields an empty list.
            JsonResponse(data = appliedConfigs(domainId, instanceId)
                .find { data -> data.key == "auto_profile_method_class" }
                ?.let { data -> data.value.takeIf { v -> v != "[]" } }
                // The value is a bracketed, comma-separated list
                ?.let { list -> list.substringAfter("[").substringBeforeLast("]")?.split(",") }
                ?: emptyList<String>())
        }
    }
}
