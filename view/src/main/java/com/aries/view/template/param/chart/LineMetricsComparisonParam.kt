/*
 * Reads one line-chart comparison request from a JSON object into typed fields. Each get call
 * throws a JSONException when its key is missing. otype keeps only the low byte, so 300 becomes
 * 44. The config argument is not read.
 */
package com.aries.view.template.param.chart

import com.aries.view.template.param.OidMap
import org.json.JSONArray
import org.json.JSONObject

class LineMetricsComparisonParam(o: JSONObject, config: OidMap?) : BaseParam(o) {

    val groupData: String = o.getString("groupData")
    val otype: Byte = o.getInt("otype").toByte()
    val metrics: Short = o.getInt("metrics").toShort()
    val previousDays: IntArray = convertJSONtoIntArray(o.getJSONArray("previousDays"))

    /**
     * Copies elements in order, so an empty array yields an empty IntArray.
     */
    private fun convertJSONtoIntArray(arr: JSONArray): IntArray {
        val result = IntArray(arr.length())
        for (i in 0 until arr.length()) {
            result[i] = arr.getInt(i)
        }
        return result
    }
}
