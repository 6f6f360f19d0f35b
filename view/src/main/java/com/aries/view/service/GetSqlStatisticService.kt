/*
 * Builds the shared SQL statistic search service once, under command code 740: RemoteCallStatistic
 * values are merged by RemoteCallStatisticMerger, each result is wrapped in
 * ExtendedRemoteCallStatistic, and the search uses the SQL text type.
 */
package com.aries.view.service

import com.aries.data.command.service.GroupingServiceStatisticFilter
import com.aries.data.record.RemoteCallStatistic
import com.aries.data.record.RemoteCallStatisticMerger
import com.aries.handler.perf.ExtendedRemoteCallStatistic
import com.aries.view.service.multidomain.JenniferTextType

object GetSqlStatisticService {
    val INSTANCE: IncrementalListSearchService<GroupedStatistic<String, ExtendedRemoteCallStatistic>, GroupingServiceStatisticFilter> =
        GetIncrementalGroupingNameFillingStatistic(
            IncrementalCommandCode(740, 1, 2),
            RemoteCallStatisticMerger.INSTANCE,
            { orig: RemoteCallStatistic -> ExtendedRemoteCallStatistic(orig) },
            JenniferTextType.SQL
        ).service()
}
