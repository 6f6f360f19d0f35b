package com.aries.view.export

import com.aries.handler.perf.ExtendedApplicationStatistic

internal object ApplicationMetricExporterMetricColumnsClosure9 : (ExtendedApplicationStatistic) -> Number? {
    override fun invoke(it: ExtendedApplicationStatistic): Number? {
        return it.frontEndTimePerTransactionOrN1.takeIf { it != -1.0 }
    }
}
