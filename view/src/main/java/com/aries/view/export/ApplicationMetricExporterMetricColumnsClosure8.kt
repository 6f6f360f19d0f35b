package com.aries.view.export

import com.aries.handler.perf.ExtendedApplicationStatistic

internal object ApplicationMetricExporterMetricColumnsClosure8 : (ExtendedApplicationStatistic) -> Number? {
    override fun invoke(it: ExtendedApplicationStatistic): Number? {
        return it.original.frontEndMeasureCount
    }
}
