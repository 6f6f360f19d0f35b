/*
 * Parses a top-N metrics request into the count, a sort metric, the view metrics and OidData.
 */
package com.aries.view.template.param.table

import com.aries.view.template.param.OidData
import com.aries.view.template.param.OidMap
import org.json.JSONObject

class TopnMetricsParam(o: JSONObject, config: OidMap?) : SearchBaseParam(o, config) {
    val topn: Int
    val sortMetrics: Short
    val viewMetrics: ShortArray
    val oidData: OidData

    init {
        topn = o.getInt("topn")
        sortMetrics = o.getInt("metrics").toShort()
        // The sort metric is the prepend array, so metrics 5 gives shortArrayOf(5); toShort keeps
        // the int's low 16 bits.
        viewMetrics = getViewMetrics(o, "addMetrics", shortArrayOf(sortMetrics))
        oidData = OidData(o, config)
    }
}
