/*
 * Parses a summary metrics request into an interval, the metric codes listed under addMetrics and
 * OidData.
 */
package com.aries.view.template.param.table

import com.aries.view.template.param.OidData
import com.aries.view.template.param.OidMap
import com.aries.view.template.param.SearchInterval
import org.json.JSONObject

class SummaryMetricsParam(o: JSONObject, config: OidMap?) : SearchBaseParam(o, config) {
    val interval: SearchInterval
    val viewMetrics: ShortArray
    val oidData: OidData

    init {
        interval = SearchInterval(o)
        // An empty prepend array is passed, where TopnMetricsParam passes its sort metric.
        viewMetrics = getViewMetrics(o, "addMetrics", shortArrayOf())
        oidData = OidData(o, config)
    }
}
