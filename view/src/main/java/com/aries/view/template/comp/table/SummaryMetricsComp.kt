/*
 * Builds a table with one row for each time slot of each domain/instance and one column for each
 * metric. render queries merged statistics once per metric and registers rows for any
 * domain/instance pair not seen before through initializeTableRows. It then writes that metric's
 * values with addRowData. indexMap, keyed "slot/domainId/instanceOid", is the shared lookup from a
 * slot of a target to its row position in data. A target's rows must be registered before
 * addRowData runs for it, because addRowData looks up every position with getValue.
 */
package com.aries.view.template.comp.table

import com.aries.data.viewdata.OperatingHourRange
import com.aries.data.viewdata.TimeRangeViewData
import com.aries.view.core.nio.DataServerException
import com.aries.view.dao.json.Model
import com.aries.view.service.GetGroupedAriesObjectStatisticService
import com.aries.view.service.GroupedAriesObjectKeyPart1
import com.aries.view.service.MultiDomainSearch
import com.aries.view.template.comp.proc.RenderProc
import com.aries.view.template.draw.GridData
import com.aries.view.template.param.Component
import com.aries.view.template.param.table.SummaryMetricsParam
import com.aries.view.template.query.RowSetDataQuery
import com.aries.view.template.util.TemplateChartUtil
import com.aries.view.util.I18nManager
import com.aries.view.util.JSONUtil
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

class SummaryMetricsComp : RenderProc {
    @Throws(JSONException::class, DataServerException::class)
    override fun render(m: Model, c: Component): JSONObject {
        val param = c as SummaryMetricsParam
        val oid2domain = JSONUtil.getDomainToOids(param.oidData.group)
        // An interval that covers all time is sent to the statistics query as 0, while the row
        // layout below still uses param.interval.value.
        val targetInterval = if (param.interval.isAll) 0L else param.interval.value
        val data = JSONArray()
        val columns = TemplateChartUtil.getTableColumns(param.viewMetrics, arrayOf("startText", "name"))

        // Maps "slot/domainId/instanceOid" to a row index in data. It grows across metrics, so
        // later metrics reuse the rows made for earlier ones.
        val indexMap = HashMap<String, Int>()
        for (i in param.viewMetrics.indices) {
            val metrics = param.viewMetrics[i]
            val rawData = MultiDomainSearch.GET_GROUPED_ARIES_OBJECT_STATISTIC_SERVICE.metricsMergedByInterval(
                    TimeRangeViewData(param.startTime, param.endTime),
                    targetInterval, param.oidData.otype, oid2domain, metrics, OperatingHourRange(param.startHour, param.endHour), emptyList()
            )
            val metricsData = GetGroupedAriesObjectStatisticService.summaryByDomainAndInstance(rawData)

            // A key counts as already present when its slot 0 is registered, because
            // initializeTableRows registers every slot of a key together.
            val newKeys = metricsData.keys.filter { !indexMap.containsKey("0/" + it.domainId + "/" + it.instanceOid) }.toSet()
            if (newKeys.isNotEmpty()) {
                val newRows = JSONArray()
                val newIndexMap = HashMap<String, Int>()
                initializeTableRows(newRows, newIndexMap, newKeys, param.viewMetrics, param.startTime, param.endTime, param.interval.value, param.oidData.otype)
                // Positions in newIndexMap start at 0, so they are shifted by the rows already in
                // data. With 6 rows present and a new target of 3 slots, its entries 0, 1 and 2
                // become 6, 7 and 8, which is where appendAll places those rows.
                val offset = data.length()
                newIndexMap.forEach { (k, v) -> indexMap[k] = offset + v }
                appendAll(data, newRows)
            }
            // Writes this metric's values into the rows of every key returned, both keys
            // registered just now and keys registered for earlier metrics.
            addRowData(data, indexMap, metricsData, i, metrics)
        }

        val ret = JSONObject()
        val locale = m.s("lang")
        ret.put("head", createHead(param, locale))
        ret.put("body", GridData.createGeneralBody(data, columns.toTypedArray(), param.maxRow, param.isSample))
        return ret
    }

    @Throws(JSONException::class)
    private fun createHead(param: SummaryMetricsParam, locale: String): JSONArray {
        val head = JSONArray()
        val tr = JSONArray()
        // The header order is time, then target, then one localized name per metric in viewMetrics
        // order, the same order that gives addRowData its metricsIndex.
        val text = I18nManager.get(locale, "ui.label.time")
        tr.put(GridData.createCell(text, 1, 1, "180px"))
        val target = I18nManager.get(locale, "ui.label.target")
        tr.put(GridData.createCell(target))
        for (viewMetric in param.viewMetrics.indices) {
            val name = TemplateChartUtil.getMetricsName(param.viewMetrics[viewMetric], locale)
            tr.put(GridData.createCell(name))
        }
        head.put(tr)
        return head
    }

    companion object {
        @Throws(JSONException::class)
        @JvmStatic
        fun initializeTableRows(data:JSONArray, indexMap:MutableMap<String, Int>, keySet: Set<GroupedAriesObjectKeyPart1>,
                                viewMetrics:ShortArray, startTime:Long, endTime:Long, interval:Long, otype:Byte) {
            // i runs across all keys, so every key's rows get consecutive indices in the order
            // they are appended to data.
            var i = 0
            keySet.iterator().forEach { key ->
                val timeData = RowSetDataQuery.createDataForXAxis(startTime, endTime, interval, true)
                for (l in 0 until timeData.length()) {
                    // Each time row is filled with the key's identity and default metric values
                    // before it is indexed.
                    RowSetDataQuery.updateDefaultValueForRow(timeData.getJSONObject(l), key, otype, viewMetrics)
                    indexMap[l.toString() + "/" + key.domainId + "/" + key.instanceOid] = i++
                }
                appendAll(data, timeData)
            }
        }

        @Throws(JSONException::class)
        @JvmStatic
        fun addRowData(data:JSONArray, indexMap: Map<String, Int>, metricsData: Map<GroupedAriesObjectKeyPart1, List<Double>>, metricsIndex: Int, metrics:Short) {
            // For each key, the l-th value is stored in the row registered as slot l of that key,
            // under the column "metricsIndex/metrics", e.g. "1/205" for the second metric with
            // code 205.
            metricsData.keys.forEach { key ->
                val row = metricsData.getValue(key)
                for (l in row.indices) {
                    val targetIndex: Int = indexMap.getValue(l.toString() + "/" + key.domainId + "/" + key.instanceOid)
                    val timeData = data.getJSONObject(targetIndex)
                    val columnKey = metricsIndex.toString() + "/" + metrics
                    timeData.put(columnKey, row[l])
                }
            }
        }

        @Throws(JSONException::class)
        fun appendAll(origin: JSONArray, list: JSONArray) {
            // Rows are added one by one in order, so positions recorded as offset plus local index
            // stay valid after the existing rows.
            for (i in 0 until list.length()) {
                val row = list.getJSONObject(i)
                origin.put(row)
            }
        }
    }
}
