/*
 * Renders a line chart that compares the same time window across earlier days. For each offset in
 * previousDays, the start and end are shifted back that many days. Metrics for the grouped objects
 * are then fetched at the shared interval, summarized and written into result under that day's
 * column key. series collects each column's legend text, and SVGChart combines it with the x axis
 * built from the unshifted window.
 */
package com.aries.view.template.comp.chart

import com.aries.data.viewdata.OperatingHourRange
import com.aries.data.viewdata.TimeRangeViewData
import com.aries.view.dao.json.Model
import com.aries.view.service.GetGroupedAriesObjectStatisticService
import com.aries.view.service.GroupedAriesObjectKeyPart1
import com.aries.view.service.MultiDomainSearch
import com.aries.view.template.comp.proc.RenderProc
import com.aries.view.template.draw.SVGChart
import com.aries.view.template.param.Component
import com.aries.view.template.param.chart.LineMetricsComparisonParam
import com.aries.view.template.query.MergedMetricsQuery
import com.aries.view.template.query.RowSetDataQuery
import com.aries.view.template.query.proc.NamingProc
import com.aries.view.template.util.TemplateTimeUtil
import com.aries.view.util.JSONUtil

import java.text.DateFormat
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date

import org.json.JSONObject

class LineMetricsComparisonComp : RenderProc {

    override fun render(m: Model, c: Component): JSONObject {
        val param = c as LineMetricsComparisonParam
        val interval = TemplateTimeUtil.createLineChartInterval(param.startTime, param.endTime)
        val startIndex = TemplateTimeUtil.getStartIndexForMetricsData(interval, param.startHour)
        // The x axis is built once from the current window, so each shifted day's values line up
        // at the same positions.
        val result = RowSetDataQuery.createDataForXAxis(param.startTime, param.endTime, interval, false)
        val series = JSONObject()
        val df: DateFormat = SimpleDateFormat("yyyy-MM-dd")

        param.previousDays.forEachIndexed { index, day ->
            val columnKey = "column$index"
            val domainToOids = JSONUtil.getDomainToOids(param.groupData)
            val cal1 = Calendar.getInstance()
            cal1.time = Date(param.startTime)
            // Subtracting through Calendar.DATE rolls back correctly across month and year
            // boundaries.
            cal1.add(Calendar.DATE, -day)
            val cal2 = Calendar.getInstance()
            cal2.time = Date(param.endTime)
            cal2.add(Calendar.DATE, -day)
            series.put(columnKey, JSONObject())
            // The legend label is the shifted start day, so previousDays [1, 7] gives column0 and
            // column1, labeled one and seven days earlier.
            series.getJSONObject(columnKey).put("text", df.format(cal1.time))
            var _timeRangeBefore = TimeRangeViewData(cal1.timeInMillis, cal2.timeInMillis)
            val resultData1 = MultiDomainSearch.GET_GROUPED_ARIES_OBJECT_STATISTIC_SERVICE.metricsMergedByInterval(_timeRangeBefore, interval, param.otype, domainToOids, param.metrics, OperatingHourRange(param.startHour, param.endHour), arrayListOf())
            val mergedData = GetGroupedAriesObjectStatisticService.summaryByDomainAndInstance(resultData1)
            // The naming callback ignores the grouped key and returns columnKey, so every object's
            // data for this day is named with the same column.
            MergedMetricsQuery.put(result, mergedData, startIndex, object :NamingProc {
                override fun create(it: GroupedAriesObjectKeyPart1): String {
                    return columnKey
                }
            })
        }

        return SVGChart.createLineData(param.title, param.startTime, param.endTime, param.theme, series, result)
    }
}
