/*
 * Passes IncrementalGroupingNameFillingStatistic the extractors for NameAndStatistic rows, using
 * nameOrNull as the grouping key and the statistic cast to I. It also passes the merger, final
 * extender and text type, then returns the service built by
 * groupingNameFillingStatisticByJenniferTextSearch.
 */
package com.aries.view.service

import com.aries.data.command.service.GroupingServiceStatisticFilter
import com.aries.data.record.Merger
import com.aries.data.viewdata.NameAndStatistic
import com.aries.view.service.multidomain.JenniferTextType
import java.util.function.Function

class GetIncrementalGroupingNameFillingStatistic<I : Any, O>(
    private val code: IncrementalCommandCode,
    private val merger: Merger<I>,
    private val finalExtender: Function<I, O>,
    private val jenniferTextType: JenniferTextType
) {
    fun service(): IncrementalListSearchService<GroupedStatistic<String, O>, GroupingServiceStatisticFilter> {
        return IncrementalGroupingNameFillingStatistic(
            code,
            { data: NameAndStatistic -> data.nameOrNull },
            { data: NameAndStatistic -> data.statistic as I },
            merger,
            finalExtender,
            jenniferTextType
        )
            .groupingNameFillingStatisticByJenniferTextSearch()
    }
}
