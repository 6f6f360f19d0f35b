/*
 * Renders a top-N event table by asking the event-count search for rows that match the component's
 * targets, time range, hours, error types and levels, then ranking them by count. The column key
 * set drives both the header labels and the body cell lookup. The keys written on each row in
 * getEventDataForCount must therefore match it.
 */
package com.aries.view.template.comp.table

import aries.core.EventLevelDef
import com.aries.data.viewdata.EventCountRowViewData
import com.aries.data.viewdata.PartialResponseBySession
import com.aries.view.core.nio.DataServerException
import com.aries.view.dao.json.Model
import com.aries.view.service.MultiDomainSearch
import com.aries.view.template.comp.proc.RenderProc
import com.aries.view.template.draw.GridData
import com.aries.view.template.param.Component
import com.aries.view.template.param.table.TopnEventParam
import com.aries.view.template.query.ErrorSessionKeyQuery
import com.aries.view.template.query.SessionDataProcessor
import com.aries.view.template.query.proc.DataSearchProc
import com.aries.view.template.util.TemplateChartUtil
import com.aries.view.util.I18nManager
import com.aries.view.util.JSONUtil
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

class TopnEventComp : RenderProc {
    @Throws(JSONException::class, DataServerException::class)
    override fun render(m: Model, c: Component): JSONObject {
        val param = c as TopnEventParam

        // Column keys come first because their order fixes both the header label order and which
        // row field each body cell reads.
        val columns = getColumnsForCount()
        val names = columns.map { key ->
            I18nManager.get(m.s("lang"), "ui.label.${key}")
        }

        val table = JSONObject()
        table.put("head", GridData.createGeneralHead(names.toTypedArray(), arrayOf("80px")))
        // The "lang" value is asserted non-null with !!, so a model without a language throws
        // NullPointerException here.
        table.put("body",
            GridData.createGeneralBody(
                getEventDataForCount(param, m.s("lang")!!),
                columns.toTypedArray(),
                param.maxRow,
                param.isSample))
        return table
    }


    /**
     * mutableSetOf keeps insertion order, so keys come out as num, target, eventType, eventLevel,
     * count, and each must equal a key put on the rows below.
     */
    private fun getColumnsForCount(): Set<String> {
        val columns = mutableSetOf<String>()
        columns.add("num")
        columns.add("target")
        columns.add("eventType")
        columns.add("eventLevel")
        columns.add("count")
        return columns
    }


    @Throws(DataServerException::class, JSONException::class)
    private fun getEventDataForCount(param: TopnEventParam, lang: String): JSONArray {
        val result = JSONArray()
        val list = mutableListOf<EventCountRowViewData>()
        val interval = param.endTime - param.startTime
        // Integer division truncates, so a 90.5-minute range (5,430,000 ms) gives 90.
        val intervalInMinute = (interval / (60 * 1000)).toInt()
        val domainToOids = JSONUtil.getDomainToOids(param.oidData.group)
        // The session key bundles every filter, so all paged fetches below read the same query.
        val session: String = ErrorSessionKeyQuery.createForEventCount(domainToOids,
            param.oidData.otype,
            param.startTime,
            param.endTime,
            param.startHour,
            param.endHour,
            param.error.types,
            param.level.types,
            intervalInMinute)

        // Fills list in place from the session. Each page is fetched through the callback, which
        // rewraps the event-count search's partial response (hasNext, progress, data) as the
        // requested type.
        SessionDataProcessor.append(list,
            session,
            param.isSample,
            System.currentTimeMillis(),
            object : DataSearchProc {
                @Throws(DataServerException::class)
                override fun <T> get(session: String): PartialResponseBySession<T> {
                    val response: PartialResponseBySession<T> = MultiDomainSearch.GET_EVENT_COUNT.get(session).cast()
                    return PartialResponseBySession(response.hasNext,
                        response.progress,
                        response.partialData)
                }
            })

        // 件数の多い順に並べる
        val sortedList = list.sortedWith { r1: EventCountRowViewData, r2: EventCountRowViewData ->
            r2.count - r1.count
        }

        // Iteration runs to the end but adds nothing once topn rows exist, so result keeps at most
        // topn rows, highest counts first.
        for (data in sortedList) {
            if (result.length() >= param.topn) {
                continue
            }
            val row = JSONObject()
            // num is the 1-based output position, so the third row added gets 3.
            row.put("num", result.length() + 1)
            row.put("target", TemplateChartUtil.getGroupName(data.domainId, data.oid, param.oidData.otype))
            row.put("eventType",
                TemplateChartUtil.getErrorTypeName(data.errorTypeOrZero,
                    data.metricIdOrZero,
                    lang))
            row.put("eventLevel", EventLevelDef.names.getName(data.level))
            row.put("count", data.count)
            result.put(row)
        }
        return result
    }
}
