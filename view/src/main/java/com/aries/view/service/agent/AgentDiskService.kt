/*
 * Spring service that answers disk queries for one agent instance over a time range. Partition
 * names come directly from a data server command and are de-duplicated here. Disk records are
 * delegated to AgentDiskOrPartitionDB, which makes its own command call and reshapes the reply.
 * Both paths block on get() until the reply arrives.
 */
package com.aries.view.service.agent

import com.aries.data.viewdata.InstanceIdAndTimeRange
import com.aries.data.viewdata.TimeRangeViewData
import com.aries.view.core.nio.DataServerException
import com.aries.view.service.ViewDataIOCommandCaller
import com.aries.view.service.agent.db.AgentDiskOrPartitionDB
import com.aries.view.service.perf.CommandCallTimeout

import org.springframework.beans.factory.annotation.Autowired
import org.springframework.stereotype.Service

@Service
class AgentDiskService @Autowired constructor() {

    /**
     * distinct() keeps the first occurrence of each name, so a partition reported more than once
     * in the range appears once, in its original order.
     */
    @Throws(DataServerException::class)
    fun getPartitionList(domainId: Short, instanceId: Short, startTime: Long, endTime: Long): List<String> {
        // command 746, sub-command 2: partition list
        return ViewDataIOCommandCaller.send<List<String>>(
            domainId,
            746,
            2,
            InstanceIdAndTimeRange(arrayListOf(instanceId), TimeRangeViewData(startTime, endTime)),
            CommandCallTimeout()
        ).get().distinct()
    }

    /**
     * partitionList and isDayFirst are passed through unchanged.
     */
    @Throws(DataServerException::class)
    fun getDiskInfoList(
        domainId: Short, instanceId: Short, startTime: Long, endTime: Long, partitionList: List<String>, isDayFirst: Boolean
    ): Map<String, List<AgentDiskOrPartitionDB.AgentDistInfo>> {
        return AgentDiskOrPartitionDB.getDiskInfoList(domainId, instanceId, startTime, endTime, partitionList, isDayFirst)
    }

}
