/*
 * Replaces each numeric string grouping key of a statistic map with the text found for it through
 * `jenniferText`. Time-type groupings, and the case where no text search session is returned, keep
 * the original map unchanged.
 */
package com.aries.view.service

import com.aries.data.def.StatisticGroupingTypeDef
import com.aries.view.service.perf.JenniferText

class GroupingNameModifiableStatistic<T>(
        private val originStatistic:  Map<String, T>,
        private val groupingType: StatisticGroupingTypeDef,
        private val jenniferText: JenniferText
) {

    fun statistic(): Map<String, T> {
        if (groupingType.isTimeType) {
            return originStatistic
        }

        return renameGroupingKey()
    }

    /**
     * Keys that end up with the same text collapse in `toMap`, and the later entry wins. For
     * example, "3" and "7" both named "login" leave one entry holding the value of "7".
     */
    private fun renameGroupingKey(): Map<String, T> {
        return jenniferText.searchSession()?.let { session ->
            val textMap = jenniferText.textMap(session)
            originStatistic.entries.map { entry ->
                groupingName(textMap, entry) to entry.value!!
            }.toMap()
        } ?: originStatistic
    }

    /**
     * Keys must parse as Int, or `toInt` throws. For example, "42" becomes "orders" when the text
     * map holds 42="orders", and stays "42" otherwise.
     */
    private fun groupingName(textMap: Map<Int, String>, entry: Map.Entry<String, T>) =
            entry.key.toInt().let { keyTable ->
                textMap[keyTable] ?: entry.key
            }

}
