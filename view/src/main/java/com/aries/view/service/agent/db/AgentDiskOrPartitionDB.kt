/*
 * Loads disk or partition usage records for one instance and flattens them into AgentDistInfo rows
 * grouped by key. The request carries the instance, the time range and the partitions to query.
 * The reply is cast to a map of response lists and, when isDayFirst is set, first passed through
 * DayOfFirstAgentDiskOrPartitionRecords.convert. Each response is then copied into a flat record
 * tagged with the domain and instance ids.
 */
package com.aries.view.service.agent.db

import com.aries.data.viewdata.AgentDiskOrPartitionRequest
import com.aries.data.viewdata.AgentDiskOrPartitionResponse
import com.aries.data.viewdata.InstanceIdAndTimeRange
import com.aries.data.viewdata.TimeRangeViewData
import com.aries.view.service.ViewDataIOCommandCaller
import com.aries.view.service.perf.CommandCallTimeout
import com.aries.view.util.DayOfFirstAgentDiskOrPartitionRecords

object AgentDiskOrPartitionDB {

    fun getDiskInfoList(
        domainId: Short, instanceId: Short, startTime: Long, endTime: Long, partitionList: List<String>, isDayFirst: Boolean
    ): Map<String, List<AgentDistInfo>> {
        // command 746, sub-command 1: disk or partition records
        val asyncCall = ViewDataIOCommandCaller.send<Any>(
            domainId,
            746,
            1,
            AgentDiskOrPartitionRequest(
                InstanceIdAndTimeRange(arrayListOf(instanceId), TimeRangeViewData(startTime, endTime)), partitionList
            ),
            CommandCallTimeout()
        )
        // Both branches yield the same map type, so the mapping below works the same whether or
        // not isDayFirst is set.
        var output = if (isDayFirst) {
            DayOfFirstAgentDiskOrPartitionRecords.convert(
                asyncCall.get() as Map<String, List<AgentDiskOrPartitionResponse>>
            )
        } else {
            asyncCall.get() as Map<String, List<AgentDiskOrPartitionResponse>>
        }
        // Keys are kept as given, and each response's nested diskOrPartition fields are lifted
        // into top-level fields.
        return output.map {
            it.key to it.value.map { AgentDistInfo(
                domainId, instanceId, it.usedSpace, it.usedSpaceRate, it.collectTime,
                it.diskOrPartition.name,it.diskOrPartition.totalSpace,
                it.diskOrPartition.unallocatedSpace, it.diskOrPartition.usableSpace
            )  }
        }.toMap()
    }

    /**
     * One usage sample for a disk or partition, together with its size figures and the ids of its
     * source instance.
     */
    data class AgentDistInfo(
        val domainId: Short, val instanceId: Short, val usedSpace: Long, val usedSpaceRate: Float,
        val collectTime: Long,
        val name: String, val totalSpace: Long, val unallocatedSpace: Long, val usableSpace: Long
    )

}
