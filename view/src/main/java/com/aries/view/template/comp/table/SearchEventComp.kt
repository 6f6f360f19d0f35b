/*
 * Builds an event table as JSON with a "head" of localized column labels and a "body" of rows, in
 * one of two modes chosen by param.isList: one row per event, or event counts per time bucket.
 * Both modes turn the selected group into a domain-to-oids map and build a search key.
 * SessionDataProcessor.append then fills a list through a DataSearchProc that reads partial
 * responses from MultiDomainSearch by session. Each record is then mapped to a row keyed by the
 * same column names used for the head, and rows stop being added once maxRow is reached.
 */
package com.aries.view.template.comp.table

import aries.core.EventLevelDef

import com.aries.data.viewdata.EventCountRowViewData
import com.aries.data.viewdata.EventViewData
import com.aries.data.viewdata.PartialResponseBySession
import com.aries.view.dao.json.Model
import com.aries.view.service.MultiDomainSearch
import com.aries.view.template.comp.proc.RenderProc
import com.aries.view.template.draw.GridData
import com.aries.view.template.param.Component
import com.aries.view.template.param.table.SearchEventParam
import com.aries.view.template.query.ErrorSessionKeyQuery
import com.aries.view.template.query.SessionDataProcessor
import com.aries.view.template.query.proc.DataSearchProc
import com.aries.view.template.util.TemplateChartUtil
import com.aries.view.template.util.TemplateTimeUtil
import com.aries.view.util.I18nManager
import com.aries.view.util.JSONUtil

import org.json.JSONArray
import org.json.JSONObject

class SearchEventComp : RenderProc {
  override fun render(m: Model, c: Component): JSONObject {
    val param = c as SearchEventParam
    // The same ordered key set drives both the head labels and the body's column lookup, so a key
    // added here must also be put into each row by the matching data method.
    val keys = if (param.isList) getColumnsForList() else getColumnsForCount()
    val names = keys.map { I18nManager.get(m.s("lang"), "ui.label.$it") }
    val table = JSONObject()
    table.put("head", GridData.createGeneralHead(names.toTypedArray()))
    val lang = m.s("lang")
    val rows = if (param.isList) getEventDataForList(param, lang)
    else getEventDataForCount(param, lang)
    val body = GridData.createGeneralBody(rows, keys.toTypedArray(), param.maxRow, param.isSample)
    table.put("body", body)
    return table
  }

  /**
   * LinkedHashSet keeps insertion order, and that order becomes the left-to-right column order of
   * the table.
   */
  private fun getColumnsForList(): Set<String> = LinkedHashSet<String>().apply {
    add("target")
    add("eventType")
    add("eventLevel")
    add("message")
    add("value")
    add("application")
  }

  private fun getColumnsForCount(): Set<String> = LinkedHashSet<String>().apply {
    add("time")
    add("target")
    add("eventType")
    add("eventLevel")
    add("count")
  }

  private fun getEventDataForList(param: SearchEventParam, lang: String): JSONArray {
    val rows = JSONArray()
    // Taken before the search starts and passed to SessionDataProcessor.append together with
    // isSample.
    val st = System.currentTimeMillis()
    val dataList = ArrayList<EventViewData>()
    val domainToOids = JSONUtil.getDomainToOids(param.oidData.group)
    val dataSearchKey = ErrorSessionKeyQuery
      .createForEventList(
        domainToOids, param.oidData.otype, param.startTime, param.endTime,
        param.startHour, param.endHour, param.error.types, param.level.types
      )
    SessionDataProcessor.append(
      dataList, dataSearchKey, param.isSample, st,
      object : DataSearchProc {
        override fun <T> get(session: String): PartialResponseBySession<T> {
          // The generic cast is unchecked; the response is rewrapped into a new
          // PartialResponseBySession carrying the same hasNext, progress and partialData.
          val response = MultiDomainSearch.GET_EVENT_LIST.get(session) as PartialResponseBySession<T>
          return PartialResponseBySession(response.hasNext, response.progress, response.partialData)
        }
      }
    )
    dataList.forEach { data: EventViewData ->
      if (rows.length() >= param.maxRow) return@forEach
      val row = JSONObject()
      row.put("target", TemplateChartUtil.getGroupName(data.domainId, data.oid, data.otype))
      row.put("eventType", TemplateChartUtil.getErrorTypeName(data.errorTypeOrZero, data.metricIdOrZero, lang))
      row.put("eventLevel", EventLevelDef.names.getName(data.level))
      // org.json drops a key when put is given null, so the empty-string fallback keeps the
      // message cell present in every row.
      row.put("message", data.detailMessageOrNull ?: "")
      // -1.0 is treated as "no value" and shown as an empty cell; any other number, including 0.0,
      // is written as is.
      row.put("value", if (data.valueOrN1 == -1.0) "" else data.valueOrN1)
      row.put("application", data.applicationNameOrNull ?: "")
      rows.put(row)
    }
    return rows
  }

  private fun getEventDataForCount(param: SearchEventParam, lang: String): JSONArray {
    val rows = JSONArray()
    val st = System.currentTimeMillis()
    val dataList = ArrayList<EventCountRowViewData>()
    // Interval milliseconds become whole minutes by truncating division, e.g. 300000 ms gives 5
    // and 90000 ms gives 1.
    val iMin = (param.interval.value / 60_000L).toInt()
    val domainToOids = JSONUtil.getDomainToOids(param.oidData.group)
    val dataSearchKey = ErrorSessionKeyQuery
      .createForEventCount(
        domainToOids, param.oidData.otype, param.startTime, param.endTime,
        param.startHour, param.endHour, param.error.types, param.level.types, iMin
      )
    SessionDataProcessor.append(
      dataList, dataSearchKey, param.isSample, st,
      object : DataSearchProc {
        override fun <T> get(session: String): PartialResponseBySession<T> {
          val response = MultiDomainSearch.GET_EVENT_COUNT.get(session) as PartialResponseBySession<T>
          return PartialResponseBySession(response.hasNext, response.progress, response.partialData)
        }
      }
    )
    // A record is skipped when maxRow rows already exist, or when checkZeroCount is false and its
    // count is 0; since && binds tighter than ||, zero-count filtering applies regardless of the
    // row limit.
    dataList.forEach { data: EventCountRowViewData ->
      if (rows.length() >= param.maxRow ||
        !param.checkZeroCount && data.count == 0
      ) return@forEach
      val row = JSONObject()
      // With onlyStartTime only the bucket start is formatted; otherwise the interval length is
      // also passed so formatLong can cover the whole bucket.
      if (param.onlyStartTime) {
        row.put("time", TemplateTimeUtil.formatLong(data.startTime))
      } else {
        row.put("time", TemplateTimeUtil.formatLong(data.startTime, param.interval.value))
      }
      // Unlike the list mode, the target name uses the request's otype rather than an otype from
      // each record.
      row.put("target", TemplateChartUtil.getGroupName(data.domainId, data.oid, param.oidData.otype))
      row.put("eventType", TemplateChartUtil.getErrorTypeName(data.errorTypeOrZero, data.metricIdOrZero, lang))
      row.put("eventLevel", EventLevelDef.names.getName(data.level))
      row.put("count", data.count)
      rows.put(row)
    }
    return rows
  }
}
