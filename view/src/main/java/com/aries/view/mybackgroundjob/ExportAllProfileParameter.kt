/*
 * Holds the inputs for a background profile-export job and totals the transaction ids while it is
 * built.
 */
package com.aries.view.mybackgroundjob

import com.aries.view.web.SqlProfileVariableFillingOption

class ExportAllProfileParameter(
    txidMap: Map<Short, Set<Long>>,
    startTime: Long,
    endTime: Long,
    val userId: String,
    val option: SqlProfileVariableFillingOption,
    val transactions: List<TransactionForProfileTextExport>
) : MyBackgroundJobParameter {
    /**
     * Both values are stored unchanged from the constructor's startTime and endTime.
     */
    val adjustedStartTime: Long
    val adjustedEndTime: Long
    val txidMap: Map<Short, Set<Long>>
    val txidCount: Int

    init {
        this.adjustedStartTime = startTime
        this.adjustedEndTime = endTime
        this.txidMap = txidMap
        // Sums the set sizes across all keys, for example {1: {10, 11}, 2: {12}} gives txidCount
        // 3.
        var count = 0
        for (i in this.txidMap.keys) {
            count += this.txidMap[i]?.size ?: 0
        }
        this.txidCount = count
    }
}
