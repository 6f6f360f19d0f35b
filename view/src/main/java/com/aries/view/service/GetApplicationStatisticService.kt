/*
 * Builds a single statistic service for application statistics under IncrementalCommandCode(739,
 * 1, 2). It merges records with ApplicationStatisticMerger, wraps each record in
 * ExtendedApplicationStatistic and passes the APPLICATION text type.
 */
package com.aries.view.service

import com.aries.data.record.ApplicationStatistic
import com.aries.data.record.ApplicationStatisticMerger
import com.aries.handler.perf.ExtendedApplicationStatistic
import com.aries.view.service.multidomain.JenniferTextType
import java.util.function.Function

object GetApplicationStatisticService {
    val INSTANCE = GetIncrementalGroupingNameFillingStatistic(
        IncrementalCommandCode(739, 1, 2),
        ApplicationStatisticMerger.INSTANCE,
        Function { s: ApplicationStatistic -> ExtendedApplicationStatistic(s) },
        JenniferTextType.APPLICATION
    ).service()
}
