/*
 * Builds a single statistic service for application-to-external-call combinations under
 * IncrementalCommandCode(743, 1, 2). It merges records with
 * ApplicationToRemoteCallStatisticMerger, wraps each record's remoteCallStatistic in
 * ExtendedRemoteCallStatistic and passes the EXTERNALCALL text type.
 */
package com.aries.view.service

import com.aries.data.record.ApplicationToRemoteCallStatistic
import com.aries.data.record.ApplicationToRemoteCallStatisticMerger
import com.aries.handler.perf.ExtendedRemoteCallStatistic
import com.aries.view.service.multidomain.JenniferTextType
import java.util.function.Function

object GetApplicationExternalCallCombinationStatisticService {
    val INSTANCE = GetIncrementalGroupingNameFillingStatistic(
        IncrementalCommandCode(743, 1, 2),
        ApplicationToRemoteCallStatisticMerger.INSTANCE,
        Function { s: ApplicationToRemoteCallStatistic -> ExtendedRemoteCallStatistic(s.remoteCallStatistic) },
        JenniferTextType.EXTERNALCALL
    ).service()
}
