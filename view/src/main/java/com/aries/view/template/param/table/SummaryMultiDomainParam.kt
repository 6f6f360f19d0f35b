/*
 * Same shape as SummaryMetricsParam without an interval: metric codes come from addMetrics with an
 * empty prepend array, and OidData from the JSON and config.
 */
package com.aries.view.template.param.table

import com.aries.view.template.param.OidData
import com.aries.view.template.param.OidMap
import org.json.JSONObject

class SummaryMultiDomainParam(o: JSONObject, config: OidMap?) : SearchBaseParam(o, config) {
    val viewMetrics: ShortArray
    val oidData: OidData

    init {
        viewMetrics = getViewMetrics(o, "addMetrics", shortArrayOf())
        oidData = OidData(o, config)
    }
}
