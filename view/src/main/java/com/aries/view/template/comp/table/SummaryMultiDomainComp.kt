/*
 * Builds a one-row summary table covering all selected targets, with one column per metric. render
 * creates the single row with a combined target name. For each metric it fetches statistics merged
 * over the selected range, summarizes them per domain and instance, and passes them to
 * MergedMetricsQuery.sum with that metric's column key. createHead produces the matching header: a
 * target column followed by one localized metric name per column.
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
import com.aries.view.template.param.table.SummaryMultiDomainParam
import com.aries.view.template.query.MergedMetricsQuery
import com.aries.view.template.query.proc.NamingProc
import com.aries.view.template.util.TemplateChartUtil
import com.aries.view.util.I18nManager
import com.aries.view.util.JSONUtil
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

class SummaryMultiDomainComp : RenderProc {
    @Throws(JSONException::class, DataServerException::class)
    override fun render(m: Model, c: Component): JSONObject {
        val param = c as SummaryMultiDomainParam
        val oid2domain = JSONUtil.getDomainToOids(param.oidData.group)

        val data = JSONArray()
        // The table has exactly this one row, labelled with the name that covers every selected
        // target.
        var row = JSONObject()
        row.put("name", TemplateChartUtil.getTargetNameAll(oid2domain, param.oidData.otype))
        data.put(row)
        val columns = TemplateChartUtil.getTableColumns(param.viewMetrics, arrayOf("name"))

        for (i in param.viewMetrics.indices) {
            // Column keys are "position/metric code", so a metric listed twice still gets two
            // distinct columns.
            val columnKey = i.toString() + "/" + param.viewMetrics[i]

            val metrics = param.viewMetrics[i]
            // Interval 0 is passed here, the same value SummaryMetricsComp sends when its interval
            // covers all time.
            val metricsData = GetGroupedAriesObjectStatisticService.summaryByDomainAndInstance(
                    MultiDomainSearch.GET_GROUPED_ARIES_OBJECT_STATISTIC_SERVICE.metricsMergedByInterval(
                            TimeRangeViewData(param.startTime, param.endTime),
                            0, param.oidData.otype, oid2domain, metrics, OperatingHourRange(param.startHour, param.endHour), emptyList()
                    )
            )
            // The naming callback ignores the group key it receives and returns this metric's
            // column key, so every domain/instance group is given the same column name.
            MergedMetricsQuery.sum(data, metricsData, 0, object : NamingProc {
                override fun create(column: GroupedAriesObjectKeyPart1): String {
                    return columnKey
                }
            })
        }
        val ret = JSONObject()
        val locale = m.s("lang")
        ret.put("head", createHead(param, locale))
        ret.put("body", GridData.createGeneralBody(data, columns.toTypedArray(), param.maxRow, param.isSample))
        return ret
    }

    @Throws(JSONException::class)
    private fun createHead(param: SummaryMultiDomainParam, locale: String): JSONArray {
        val head = JSONArray()
        val tr = JSONArray()
        val name = I18nManager.get(locale, "ui.label.target")
        // The target column is fixed at 250px, and the metric columns follow in viewMetrics order,
        // matching the column keys built in render.
        tr.put(GridData.createCell(name, 1, 1, "250px"))
        for (j in param.viewMetrics.indices) {
            val columnName = TemplateChartUtil.getMetricsName(param.viewMetrics[j], locale)
            tr.put(GridData.createCell(columnName))
        }
        head.put(tr)
        return head
    }
}
