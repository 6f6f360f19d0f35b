/*
 * Parses a top-N service request. It extends BaseParam and builds its own string column list.
 * Fields initialize in declaration order, so sortMetrics is set before viewMetrics reads it.
 */
package com.aries.view.template.param.table

import com.aries.view.template.param.OidData
import com.aries.view.template.param.OidMap
import org.json.JSONObject

class TopnServiceParam(o: JSONObject, config: OidMap?) : BaseParam(o) {
    val serviceType: Byte = o.getInt("serviceType").toByte()
    val topn: Int = o.getInt("topn")
    val sortMetrics: String = o.getString("orderFieldName")
    val viewMetrics: Array<String> = getViewMetrics(o, "columns", arrayOf(sortMetrics))
    val oidData: OidData = OidData(o, config)

    /**
     * Returns the prepend entries followed by the key's array. Prepend ["cnt"] and columns
     * ["a","b"] give ["cnt","a","b"], so a column equal to the sort field appears twice.
     */
    private fun getViewMetrics(o: JSONObject, key: String, prependMetrics: Array<String>): Array<String> {
        val metricsList = o.getJSONArray(key)
        val viewMetrics = Array(metricsList.length() + prependMetrics.size) { "" }
        prependMetrics.copyInto(viewMetrics, endIndex = prependMetrics.size)
        for (i in 0 until metricsList.length()) {
            viewMetrics[i + prependMetrics.size] = metricsList.getString(i)
        }
        return viewMetrics
    }
}
