/*
 * Suspending agent-list lookups: each builds a CommandRequest, sends it to the domain's data
 * server through SuspendedDataServerService with the caller's timeout, and hands the response to
 * AgentServiceImpl helpers. findAgent, getList and getAllList chain down to agentListAllList, so
 * they all issue the same full-list request, and getOrderedAgentList repeats that request inline.
 * Failures surface as DataServerException.
 */
package com.aries.view.service.mng

import aries.lang.NULL
import aries.lang.TABLE
import aries.net.CommandRequest
import com.aries.view.core.nio.DataServerException
import com.aries.view.core.nio.SuspendedDataServerService
import com.aries.view.domain.Agent
import com.aries.view.service.perf.DataServerCallTimeoutMillis

object SuspendedAgentService {

    @Throws(DataServerException::class)
    suspend fun getOrderedAgentList(domainId: Short, code: Short, timeout: DataServerCallTimeoutMillis): List<Map<String, Any>> {
        // Same full agent list request as agentListAllList
        val req = CommandRequest(110.toShort(), 30.toByte(), NULL().toBytes())
        // The timeout wrapper is unwrapped to an Int millisecond value for the call.
        val rsp = SuspendedDataServerService.call(domainId, req, timeout.intValue())
        val table = AgentServiceImpl.parseAgentListAllList(rsp)
        // Ordering uses domainId and code with the parsed table, since the request itself carries
        // neither.
        return AgentServiceImpl.getOrderedAgentListResponseOf(domainId, code, table)
    }

    @Throws(DataServerException::class)
    suspend fun findPeriodAgentList(
        domainId: Short,
        startTime: Long,
        endTime: Long,
        accessibleAgents: List<Int>,
        timeoutMillis: DataServerCallTimeoutMillis
    ): List<Agent> {
        val param = AgentServiceImpl.findPeriodAgentListParamOf(startTime, endTime)
        // Agent list request limited to the given time period
        val req = CommandRequest(110.toShort(), 51.toByte(), param)
        val rsp = SuspendedDataServerService.call(domainId, req, timeoutMillis.intValue())
        // accessibleAgents is never sent to the server; it only goes to the result helper along
        // with the response.
        return AgentServiceImpl.findPeriodAgentListResultOf(domainId, accessibleAgents, rsp)
    }

    @Throws(DataServerException::class)
    suspend fun findAgent(domainId: Short, timeout: DataServerCallTimeoutMillis): List<Agent> {
        val list = getList(domainId, timeout)
        // findAgent adds one more filtering step on top of getList's result.
        return AgentServiceImpl.filteredForFindAgentResult(list)
    }

    @Throws(DataServerException::class)
    suspend fun getList(domainId: Short, timeout: DataServerCallTimeoutMillis): List<Agent> {
        val allagents = getAllList(domainId, timeout)
        // Each getList call costs one data-server round trip, and its Agent list is derived from
        // that full table.
        return AgentServiceImpl.getListFrom(allagents)
    }

    @Throws(DataServerException::class)
    suspend fun getAllList(domainId: Short, timeout: DataServerCallTimeoutMillis): TABLE {
        return agentListAllList(domainId, timeout)
    }

    @Throws(DataServerException::class)
    suspend fun agentListAllList(domainId: Short, timeout: DataServerCallTimeoutMillis): TABLE {
        // Full agent list request
        val req = CommandRequest(110.toShort(), 30.toByte(), NULL().toBytes())
        val rsp = SuspendedDataServerService.call(domainId, req, timeout.intValue())
        return AgentServiceImpl.parseAgentListAllList(rsp)
    }
}
