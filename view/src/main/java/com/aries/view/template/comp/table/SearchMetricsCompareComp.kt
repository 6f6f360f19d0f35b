/*
 * Builds a comparison table for one group selection across several metrics. Each metric is fetched
 * merged by interval, summarized by domain and instance, and accumulated into one shared map
 * through GridData.appendTargetAndMetricsMap. The column names come from the time range and
 * interval, with target and metrics labels in front. createHead emits these as a single header
 * row, and createGroupedBody fills the rows from the map using the same columns.
 */
package com.aries.view.template.comp.table

import com.aries.data.viewdata.OperatingHourRange
import com.aries.data.viewdata.TimeRangeViewData
import com.aries.view.dao.json.Model
import com.aries.view.service.GetGroupedAriesObjectStatisticService
import com.aries.view.service.MultiDomainSearch
import com.aries.view.template.comp.proc.RenderProc
import com.aries.view.template.draw.GridData
import com.aries.view.template.param.Component
import com.aries.view.template.param.table.SearchMetricsCompareParam
import com.aries.view.util.I18nManager
import com.aries.view.util.JSONUtil

import org.json.JSONArray
import org.json.JSONObject

class SearchMetricsCompareComp : RenderProc {
  override fun render(m: Model, c: Component): JSONObject {
    val param = c as SearchMetricsCompareParam
    // Shared across all metrics in the loop, so every metric's values end up in one map keyed by
    // GridData.appendTargetAndMetricsMap.
    val dataMap = HashMap<String, Double>()
    val domainToOids = JSONUtil.getDomainToOids(param.oidData.group)
    val length = param.metrics.size
    for (i in 0 until length) {
      val data = MultiDomainSearch.GET_GROUPED_ARIES_OBJECT_STATISTIC_SERVICE
        .metricsMergedByInterval(
          TimeRangeViewData(param.startTime, param.endTime), param.interval.value,
          param.oidData.otype, domainToOids, param.metrics[i],
          OperatingHourRange(param.startHour, param.endHour), listOf()
        )
      // GroupedAriesObjectKeyPart1(domainId, instanceOid)
      val mergedData = GetGroupedAriesObjectStatisticService.summaryByDomainAndInstance(data)
      GridData.appendTargetAndMetricsMap(dataMap, mergedData, param.metrics[i], param.oidData.otype)
    }
    // column key
    val columns = GridData.createColumnNames(
      param.startTime, param.endTime, param.interval.value,
      arrayOf(
        I18nManager.get(m.s("lang"), "ui.label.target"),
        I18nManager.get(m.s("lang"), "ui.label.metrics")
      )
    )
    val table = JSONObject()
    // Passing 2 skips the target and metrics labels in the loop, because createHead already emits
    // them as the first two cells.
    table.put("head", createHead(columns.toTypedArray(), 2))
    val body = GridData.createGroupedBody(
      dataMap, columns.toTypedArray(), domainToOids,
      param.oidData.otype, param.metrics, m.s("lang"),
      param.maxRow, param.isSample
    )
    table.put("body", body)
    return table
  }

  companion object {
    /**
     * Requires at least two columns, since columns[0] and columns[1] are read directly and throw
     * on a shorter array; the loop then adds one plain cell per column from startIndex onward.
     */
    fun createHead(columns: Array<String>, startIndex: Int): JSONArray {
      val head = JSONArray()
      val tr = JSONArray()
      tr.put(GridData.createCell(columns[0], 1, 1, "25%"))
      tr.put(GridData.createCell(columns[1], 1, 1, "25%"))
      val length = columns.size
      for (i in startIndex until length) {
        tr.put(GridData.createCell(columns[i]))
      }
      head.put(tr)
      return head
    }
  }
}
