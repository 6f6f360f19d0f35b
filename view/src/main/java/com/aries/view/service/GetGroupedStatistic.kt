/*
 * Adapts GetGroupedStatisticService.create to NameAndStatistic rows, grouping them by name and
 * casting each row's statistic to the merger's type O.
 */
package com.aries.view.service

import aries.util.Function
import com.aries.data.record.Merger
import com.aries.data.viewdata.NameAndStatistic

object GetGroupedStatistic {
    @JvmStatic
    fun <O, A, T> service(
        code: IncrementalCommandCode,
        merger: Merger<O>,
        finalExtender: Function<O, A>
    ): IncrementalListSearchService<GroupedStatistic<String, A>, T> {
        return GetGroupedStatisticService.create(
            code,
            { v: NameAndStatistic -> v.nameOrNull ?: "Unknown" },
            { v: NameAndStatistic -> v.statistic as O },
            merger,
            finalExtender
        )
    }
}
