/*
 * Collapses each key's disk or partition records to at most one record per day. apply first
 * requires every list length to be a multiple of 24, then convert groups records by
 * DateUtil.getDayStart of their collectTime and keeps the first record seen for each day. Records
 * whose usedSpace is above -1 are offered first, so they win over the rest. Output list order
 * follows HashMap value order, which is unspecified.
 */
package com.aries.view.util

import aries.util.DateUtil
import com.aries.data.viewdata.AgentDiskOrPartitionResponse
import java.util.function.Function

object DayOfFirstAgentDiskOrPartitionRecords : Function<Map<String, List<AgentDiskOrPartitionResponse>>, Map<String, List<AgentDiskOrPartitionResponse>>> {
    override fun apply(original: Map<String, List<AgentDiskOrPartitionResponse>>): Map<String, List<AgentDiskOrPartitionResponse>> {
        // check throws IllegalStateException for the first bad list, so 48 records pass but 25
        // abort the whole call before convert runs.
        original.forEach { (key, value) ->
            check(value.size % 24 == 0) {
                "invalid record count. (key=$key, valueCount=${value.size})"
            }
        }

        return convert(original)
    }

    fun convert(original: Map<String, List<AgentDiskOrPartitionResponse>>): Map<String, List<AgentDiskOrPartitionResponse>> {
        val limited: HashMap<String, HashMap<Long, AgentDiskOrPartitionResponse>> = hashMapOf()

        original.forEach { (key, value) ->
            val partitionMap: HashMap<Long, AgentDiskOrPartitionResponse> = limited.computeIfAbsent(key) { hashMapOf() }
            // records with a known used space take each day's slot first; the rest only fill empty days
            value.filter { it.usedSpace > -1L }.map { partitionMap.computeIfAbsent( it) }
            // This second pass only fills days still empty, because computeIfAbsent never replaces
            // the record already chosen in the first pass.
            value.map { partitionMap.computeIfAbsent(it) }
        }

        return limited.map { (key, partitionMap) ->
            key to partitionMap.values.toList()
        }.toMap()
    }

    /**
     * Returns the day's existing record, or stores a copy whose collect time is replaced by the
     * day-start key.
     */
    private fun HashMap<Long, AgentDiskOrPartitionResponse>.computeIfAbsent(record: AgentDiskOrPartitionResponse): AgentDiskOrPartitionResponse {
        return computeIfAbsent(DateUtil.getDayStart(record.collectTime)) { collectStartTime ->
            AgentDiskOrPartitionResponse(record.diskOrPartition, record.usedSpace, record.usedSpaceRate, collectStartTime)
        }
    }
}
