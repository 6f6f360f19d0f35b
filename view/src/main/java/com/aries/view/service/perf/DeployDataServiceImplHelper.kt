/*
 * Fetches a domain's deploy events from the data server with suspending calls and turns them into
 * maps for the view. searchRangeDeployList builds the request, waits for the reply within the
 * caller's timeout and deserializes the reply into deploy event data. It then hands that data to
 * convertToMapForDeployEvent. That method first loads the domain's agents into a map keyed by
 * Short and then lets DeployDataServiceImpl build the result maps. A DataServerException from any
 * of these calls passes straight up to the caller.
 */
package com.aries.view.service.perf

import com.aries.data.viewdata.DeployEventViewData
import com.aries.data.viewdata.ViewDataSerializer
import com.aries.view.core.nio.CommandResponseUtil
import com.aries.view.core.nio.DataServerException
import com.aries.view.core.nio.SuspendedDataServerService
import com.aries.view.domain.Agent
import com.aries.view.service.mng.SuspendedAgentService

object DeployDataServiceImplHelper {

    @Throws(DataServerException::class)
    suspend fun searchRangeDeployList(
        domainId: Short,
        startTime: Long,
        endTime: Long,
        keys: List<Long>,
        filename: String?,
        instanceOidList: List<Int>,
        timeout: Int
    ): List<Map<String, Any>> {
        val request = DeployDataServiceImpl.searchRangeDeployListRequestOf(
            startTime, endTime, keys, filename, instanceOidList
        )
        val res = SuspendedDataServerService.call(domainId, request, timeout)
        val list: List<DeployEventViewData> =
            ViewDataSerializer.unmarshall(CommandResponseUtil.getDataAsBytes(res))

        return convertToMapForDeployEvent(domainId, list)
    }

    @Throws(DataServerException::class)
    suspend fun convertToMapForDeployEvent(
        domainId: Short,
        events: List<DeployEventViewData>
    ): List<Map<String, Any>> {
        val map = getInstanceMap(domainId)
        return DeployDataServiceImpl.deployEventResponseFrom(domainId, events, map)
    }

    @Throws(DataServerException::class)
    suspend fun getInstanceMap(sid: Short): Map<Short, Agent> {
        // The agent lookup uses the fixed fast timeout, not the caller's timeout, so it can fail
        // sooner than the event search itself.
        val agentList = SuspendedAgentService.findAgent(sid,
            FastDataServerCallTimeOut
        )
        return DeployDataServiceImpl.instanceMapFrom(agentList)
    }
}
