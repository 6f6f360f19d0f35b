/*
 * Builds a single statistic service for application-to-SQL combinations under
 * IncrementalCommandCode(742, 1, 2). It uses the same merger and wrapper as the external-call
 * service and differs only in its code and in the SQL text type.
 */
package com.aries.view.service

import com.aries.data.record.ApplicationToRemoteCallStatistic
import com.aries.data.record.ApplicationToRemoteCallStatisticMerger
import com.aries.handler.perf.ExtendedRemoteCallStatistic
import com.aries.view.service.multidomain.JenniferTextType
import java.util.function.Function

object GetApplicationSqlCombinationStatisticService {
    val INSTANCE = GetIncrementalGroupingNameFillingStatistic(
        IncrementalCommandCode(742, 1, 2),
        ApplicationToRemoteCallStatisticMerger.INSTANCE,
        Function { s: ApplicationToRemoteCallStatistic -> ExtendedRemoteCallStatistic(s.remoteCallStatistic) },
        JenniferTextType.SQL
    ).service()

}
