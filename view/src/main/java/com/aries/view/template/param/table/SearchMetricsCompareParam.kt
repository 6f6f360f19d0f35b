/*
 * Parses a metrics comparison search into an interval, metric codes and OidData.
 */
package com.aries.view.template.param.table

import com.aries.view.template.param.OidData
import com.aries.view.template.param.OidMap
import com.aries.view.template.param.SearchInterval
import org.json.JSONObject

class SearchMetricsCompareParam(o: JSONObject, config: OidMap?) : SearchBaseParam(o, config) {
    val interval: SearchInterval
    val metrics: ShortArray
    val oidData: OidData

    init {
        interval = SearchInterval(o)
        // An empty prepend array is passed, where TopnMetricsParam passes its sort metric.
        metrics = getViewMetrics(o, "metrics", shortArrayOf())
        oidData = OidData(o, config)
    }
}
