/*
 * Builds a single grouped-statistic service for CICS metrics statistics under
 * IncrementalCommandCode(747, 1, 2). It combines records with CICSMetricsStatisticMerger and wraps
 * each one in ExtendedCICSMetricsStatistic.
 */
package com.aries.view.service

import aries.util.Function
import com.aries.data.ndb.cics.statistic.CICSMetricsStatistic
import com.aries.data.record.CICSMetricsStatisticMerger
import com.aries.data.record.ExtendedCICSMetricsStatistic

object CICSMetricStatisticService {
    val INSTANCE = GetGroupedStatistic.service<CICSMetricsStatistic, ExtendedCICSMetricsStatistic, Any?>(IncrementalCommandCode(
        747, 1, 2),
        CICSMetricsStatisticMerger.INSTANCE,
        Function { s: CICSMetricsStatistic -> ExtendedCICSMetricsStatistic(s) },
    )
}
