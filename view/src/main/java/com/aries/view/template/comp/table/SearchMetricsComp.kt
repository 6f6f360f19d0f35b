/*
 * Builds a metrics table whose rows are time buckets and whose value columns are one per metric
 * and domain, or per metric, domain and instance. For each condition, render fetches metrics
 * merged by interval and summarizes them by domain and instance. MergedMetricsQuery then writes
 * them into one shared x-axis row set, naming each value with createDataKey. createHead builds
 * three header rows and adds the matching keys to the column set. The column set must be filled by
 * createHead before createGeneralBody reads it, which is why the head is put into the table first.
 */
package com.aries.view.template.comp.table

import com.aries.data.db.TypeConverter
import com.aries.data.viewdata.OperatingHourRange
import com.aries.data.viewdata.TimeRangeViewData
import com.aries.view.dao.json.Model
import com.aries.view.service.GetGroupedAriesObjectStatisticService
import com.aries.view.service.GroupedAriesObjectKeyPart1
import com.aries.view.service.MultiDomainSearch
import com.aries.view.template.comp.proc.RenderProc
import com.aries.view.template.draw.GridData
import com.aries.view.template.param.Component
import com.aries.view.template.param.Condition
import com.aries.view.template.param.table.SearchMetricsParam
import com.aries.view.template.query.MergedMetricsQuery
import com.aries.view.template.query.RowSetDataQuery
import com.aries.view.template.query.proc.NamingProc
import com.aries.view.template.util.TemplateChartUtil
import com.aries.view.template.util.TemplateTimeUtil
import com.aries.view.util.I18nManager
import com.aries.view.util.JSONUtil

import org.json.JSONArray
import org.json.JSONObject

class SearchMetricsComp : RenderProc {
  override fun render(m: Model, c: Component): JSONObject {
    val param = c as SearchMetricsParam
    val startIndex = TemplateTimeUtil.getStartIndexForMetricsData(param.interval.value, param.startHour)
    // When the interval is "all", 0 is sent as the search interval, while param.interval.value is
    // still used for the start index and the x-axis rows.
    val searchInterval = if (param.interval.isAll) 0L else param.interval.value
    // Data
    val columns = LinkedHashSet<String>()
    // All conditions write into this one row set, so their values line up on the same time
    // buckets.
    val result = RowSetDataQuery.createDataForXAxis(
      param.startTime, param.endTime, param.interval.value, !param.showStartTime
    )
    param.conditions.forEach { condition ->
      val domainToOids = JSONUtil.getDomainToOids(condition.groupData)
      val data = MultiDomainSearch.GET_GROUPED_ARIES_OBJECT_STATISTIC_SERVICE
        .metricsMergedByInterval(
          TimeRangeViewData(param.startTime, param.endTime),
          searchInterval, condition.otype, domainToOids, condition.metrics,
          OperatingHourRange(param.startHour, param.endHour), listOf()
        )
      // GroupedAriesObjectKeyPart1(domainId, instanceOid)
      val mergedData = GetGroupedAriesObjectStatisticService.summaryByDomainAndInstance(data)
      // The name returned here must equal the key createHead adds to columns for the same metric,
      // domain and instance, or the body will not find that cell.
      MergedMetricsQuery.put(result, mergedData, startIndex,
        object : NamingProc {
          override fun create(column: GroupedAriesObjectKeyPart1): String {
            return createDataKey(condition.metrics, column.domainId, column.instanceOid)
          }
        }
      )
    }
    // "startText" is added first, so the time value is the body's first column, under the time
    // header cell.
    columns.add("startText")
    val table = JSONObject()
    table.put("head", createHead(param.conditions, columns, m.s("lang")))
    table.put("body", GridData.createGeneralBody(result, columns.toTypedArray(), param.maxRow, param.isSample))
    return table
  }

  private fun createHead(conditions: List<Condition>, columns: MutableSet<String>, locale: String): JSONArray {
    val head = JSONArray()
    val tr1 = JSONArray()
    // tr1 gets the time cell plus one metrics-name cell per domain, tr2 one target cell per
    // domain, and tr3 one cell per instance.
    val tr1th1 = GridData.createCell(I18nManager.get(locale, "ui.label.time"), 3, 1)
    tr1.put(tr1th1)
    val tr2 = JSONArray()
    val tr3 = JSONArray()
    conditions.forEach { cond ->
      val oidSet = JSONUtil.getDomainToOids(cond.groupData)
      oidSet.keys.forEach { sid ->
        val oids = TypeConverter.toIntArray(oidSet[sid])
        val metricsName = TemplateChartUtil.getMetricsName(cond.metrics, locale)
        val tr1th2 = GridData.createCell(metricsName, 1, oids.size)
        tr1.put(tr1th2)
        // For mtype "domain", a single column per domain is keyed with oid 0 and no tr3 cells are
        // added; otherwise each oid gets its own tr3 cell and column.
        if (cond.mtype == "domain") {
          val targetName = TemplateChartUtil.getTargetName(sid, 0, cond.otype)
          val tr2th = GridData.createCell(targetName, 2, 1)
          tr2.put(tr2th)
          columns.add(createDataKey(cond.metrics, sid, 0))
        } else {
          val targetName = TemplateChartUtil.getTargetName(sid, 0, cond.otype)
          val tr2th = GridData.createCell(targetName, 1, oids.size)
          tr2.put(tr2th)
          oids.forEach { oid ->
            val targetName2 = TemplateChartUtil.getTargetName(sid, oid, cond.otype)
            val tr3th = GridData.createCell(targetName2)
            tr3.put(tr3th)
            columns.add(createDataKey(cond.metrics, sid, oid))
          }
        }
      }
    }
    head.put(tr1)
    head.put(tr2)
    head.put(tr3)
    return head
  }

  companion object {
    @JvmStatic
    fun createDataKey(metrics: Short, sid: Short, oid: Int): String {
      // Example: metrics 12, sid 3 and oid 1001 give "12/3/1001"; domain-level columns end in
      // "/0".
      return "$metrics/$sid/$oid"
    }
  }
}
