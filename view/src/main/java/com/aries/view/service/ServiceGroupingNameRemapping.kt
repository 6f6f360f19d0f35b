/*
 * Turns per-domain statistics keyed by grouping name into one sorted, size-limited map.
 * statistic() handles each domain concurrently on the IO dispatcher. Time-type groupings keep
 * their keys unchanged. Other groupings treat the keys as integer text ids, fetch their texts from
 * the data server over a day-aligned range, and rename the entries through
 * GroupingNameModifiableStatistic. The shared collector then merges every domain's result into the
 * same map, so its limit and limited flag apply across all domains together.
 */
package com.aries.view.service

import aries.util.DateUtil
import com.aries.data.command.service.GroupingServiceStatisticFilter
import com.aries.data.command.textdb.TextSearchRequest
import com.aries.data.def.StatisticGroupingTypeDef
import com.aries.data.viewdata.TimeRangeAndOidSupportingSearchRequest
import com.aries.view.service.multidomain.JenniferTextType
import com.aries.view.service.perf.JenniferText
import com.aries.view.service.perf.TextFromDataServer
import com.aries.view.service.perf.YesterdayInclusiveTextFromDataServer
import java.util.HashMap
import java.util.SortedMap
import java.util.TreeMap
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.async
import kotlinx.coroutines.runBlocking

class ServiceGroupingNameRemapping<Statistic : Any>(
        private val searchFilter: TimeRangeAndOidSupportingSearchRequest<GroupingServiceStatisticFilter>,
        private val jenniferTextType: JenniferTextType,
        internal val statisticByDomain: HashMap<Short, SortedMap<String, Statistic>>,
        internal val collector: MergedServiceStatistic<Statistic>
) {
    fun statistic(): SortedMap<String, Statistic> {
        val statistic = TreeMap<String, Statistic>()
        // runBlocking holds the caller until every domain's lookup finishes. The merging runs only
        // after awaitAll, in sequence, so the result TreeMap is never written concurrently.
        runBlocking(Dispatchers.IO) {
            statisticByDomain.map { (domainId, statistic) ->
                async {
                    if (groupByTime()) statistic
                    else groupingNameStatisticByJenniferText(domainId, statistic)
                }
            }.awaitAll().forEach { collector.collect(it, statistic) }
        }
        return statistic
    }

    /**
     * A time-type grouping needs no text lookup, so the per-domain maps are merged as they are.
     */
    internal fun groupByTime(): Boolean {
        return searchFilter.request.groupingType().isTimeType()
    }

    internal fun groupingNameStatisticByJenniferText(domainId: Short, statistics: Map<String, Statistic>): Map<String, Statistic> {
        val def = searchFilter.request.groupingType()
        // Every key must parse as an Int, or toInt throws NumberFormatException.
        val nameKeys = statistics.keys.map { it.toInt() }
        val text = jenniferText(domainId, nameKeys)
        return GroupingNameModifiableStatistic(statistics, def, text).statistic()
    }

    private fun jenniferText(domainId: Short, nameKeys: List<Int>): JenniferText {
        // Both ends are aligned through DateUtil.getDayStart, so the search covers whole days
        // rather than the exact requested times.
        val timeRange = searchFilter.timeRangeAndOidFilter.timeRange
        // the end day is included up to its last millisecond (one day = 86400000 ms)
        return YesterdayInclusiveTextFromDataServer(
                TextFromDataServer(domainId, TextSearchRequest(
                        DateUtil.getDayStart(timeRange.startTime), DateUtil.getDayStart(timeRange.endTime) + 86400000L,
                        nameKeys,
                        jenniferTextType()
                ))
        )
    }

    private fun jenniferTextType(): Byte {
        val def = searchFilter.request.groupingType()
        // APPLICATION_NAME and every unlisted type both give 4. Only REMOTE_CALL_NAME takes its
        // byte from the constructor's jenniferTextType.
        val byteValue: Byte = when (def) {
            StatisticGroupingTypeDef.APPLICATION_NAME -> 4
            StatisticGroupingTypeDef.REMOTE_CALL_NAME -> jenniferTextType.byteValue()
            else -> 4
        }
        return byteValue
    }

}
