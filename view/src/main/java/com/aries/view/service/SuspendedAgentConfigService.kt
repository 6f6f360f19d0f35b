/*
 * Fetches the agent options applied to one instance through a suspending data server call. The
 * request is a TMAP holding the instance's oid and an empty agent parameter map. The response body
 * is unmarshalled by Java object serialization and cast to a list of view data.
 */
package com.aries.view.service

import aries.core.SystemOidUtil
import aries.lang.INT
import aries.lang.TMAP
import aries.net.CommandRequest
import aries.net.CommandResponse

import com.aries.data.util.JavaObjectSerializer
import com.aries.data.viewdata.AppliedAgentOptionViewData
import com.aries.view.core.nio.SuspendedDataServerService
import com.aries.view.service.perf.DataServerCallTimeoutMillis

object SuspendedAgentConfigService {

    suspend fun getAppliedConfigs(domainId: Short, instanceId: Short, timeout: DataServerCallTimeoutMillis): List<AppliedAgentOptionViewData> {
        val input = TMAP().also {
            it["oid"] = INT(SystemOidUtil.toOid(instanceId))
            // This map is sent empty, so no extra parameters are passed on to the agent.
            it["paramToAgent"] = TMAP()
        }
        // command type 120, command id 106: applied agent options
        val resp = SuspendedDataServerService.call(
            domainId,
            CommandRequest(120, 106, input.toBytes()), timeout.intValue()
        ) as CommandResponse
        return JavaObjectSerializer.unmarshall<Any>(resp.nullableBody) as List<AppliedAgentOptionViewData>
    }

}
