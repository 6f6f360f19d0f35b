/*
 * Renders an error search table as a JSON object with a "head" of localized column labels and a
 * "body" of rows. The param's isList flag picks the mode: individual error records, or error
 * counts per time bucket, each with its own column set. Both modes build a session key from the
 * target group, object type, time and hour range, and error types. SessionDataProcessor then fills
 * a list by calling a DataSearchProc that queries MultiDomainSearch. Each record becomes a JSON
 * row whose keys must match the chosen column names, so column sets and row keys have to change
 * together.
 */
package com.aries.view.template.comp.table

import aries.def.ErrorTypeDef

import com.aries.data.viewdata.ErrorCountRowViewData
import com.aries.data.viewdata.ErrorViewData
import com.aries.data.viewdata.PartialResponseBySession
import com.aries.view.core.nio.DataServerException
import com.aries.view.dao.json.Model
import com.aries.view.service.MultiDomainSearch
import com.aries.view.template.comp.proc.RenderProc
import com.aries.view.template.draw.GridData
import com.aries.view.template.param.Component
import com.aries.view.template.param.table.SearchErrorParam
import com.aries.view.template.query.ErrorSessionKeyQuery
import com.aries.view.template.query.SessionDataProcessor
import com.aries.view.template.query.proc.DataSearchProc
import com.aries.view.template.util.TemplateChartUtil
import com.aries.view.template.util.TemplateTimeUtil
import com.aries.view.util.I18nManager
import com.aries.view.util.JSONUtil

import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

class SearchErrorComp : RenderProc {
    @Throws(JSONException::class, DataServerException::class)
    override fun render(m: Model, c: Component): JSONObject {
        // The cast throws ClassCastException if the component is not a SearchErrorParam.
        val param = c as SearchErrorParam

        val columns = if (param.isList) getColumnsForList() else getColumnsForCount()
        // Labels are looked up as "ui.label.<column>" in the model's lang, in column order; for
        // example "count" becomes the entry for ui.label.count.
        val names = columns.map { I18nManager.get(m.s("lang"), "ui.label.$it") }

        val table = JSONObject()
        table.put("head", GridData.createGeneralHead(names.toTypedArray()))
        val array = if (param.isList) {
            getErrorDataForList(param)
        } else {
            getErrorDataForCount(param)
        }
        // The column names double as row keys, so GridData reads each row field by the same names
        // used for the head.
        table.put("body", GridData.createGeneralBody(array, columns.toTypedArray(), param.maxRow, param.isSample))

        return table
    }

    /**
     * LinkedHashSet keeps insertion order, which fixes the display column order; these keys must
     * match the ones written by getErrorDataForList.
     */
    private fun getColumnsForList(): Set<String> {
        val columns = LinkedHashSet<String>()
        columns.add("target")
        columns.add("errorType")
        columns.add("message")
        columns.add("value")
        columns.add("application")

        return columns
    }

    /**
     * Column order and keys here must match the row keys written by getErrorDataForCount.
     */
    private fun getColumnsForCount(): Set<String> {
        val columns = LinkedHashSet<String>()
        columns.add("time")
        columns.add("target")
        columns.add("errorType")
        columns.add("count")

        return columns
    }

    @Throws(DataServerException::class, JSONException::class)
    private fun getErrorDataForList(param: SearchErrorParam): JSONArray {
        val result = JSONArray()
        val list = ArrayList<ErrorViewData>()
        val domainToOids = JSONUtil.getDomainToOids(param.oidData.group)
        val session = ErrorSessionKeyQuery.createForErrorList(
            domainToOids,
            param.oidData.otype,
            param.startTime,
            param.endTime,
            param.startHour,
            param.endHour,
            param.error.types
        )
        // SessionDataProcessor appends results into list; the anonymous proc adapts each
        // GET_ERROR_LIST response for a session into a PartialResponseBySession carrying hasNext,
        // progress and partialData.
        SessionDataProcessor.append(
            list,
            session,
            param.isSample,
            System.currentTimeMillis(),
            object : DataSearchProc {
                @Throws(DataServerException::class)
                override fun <T> get(session: String): PartialResponseBySession<T> {
                    val response = MultiDomainSearch.GET_ERROR_LIST.get(session).cast<T>()
                    return PartialResponseBySession(response.hasNext, response.progress, response.partialData)
                }
            })
        for (data in list) {
            // Once maxRow rows are collected, the remaining records are passed over and never
            // added.
            if (result.length() >= param.maxRow) {
                continue
            }
            val row = JSONObject()
            row.put("target", TemplateChartUtil.getGroupName(data.domainId, data.oid, data.otype))
            // The stored error type is a short and is widened to Int to look up its display name.
            row.put("errorType", ErrorTypeDef.names.getName(data.errorType.toInt()))
            row.put("message", data.detailMessageOrNull ?: "")
            // A valueOrN1 of -1 marks a missing value and is shown as an empty cell instead of -1.
            row.put("value", if (data.valueOrN1 == -1f) "" else data.valueOrN1)
            row.put("application", data.applicationNameOrNull ?: "")
            result.put(row)
        }
        return result
    }

    @Throws(DataServerException::class, JSONException::class)
    private fun getErrorDataForCount(param: SearchErrorParam): JSONArray {
        val result = JSONArray()
        val list = ArrayList<ErrorCountRowViewData>()
        // Converts the interval from milliseconds to whole minutes, truncating; 300000 gives 5,
        // and anything under 60000 gives 0.
        val intervalInMinute = (param.interval.value / 60000L).toInt()
        val domainToOids = JSONUtil.getDomainToOids(param.oidData.group)
        val session = ErrorSessionKeyQuery.createForErrorCount(
            domainToOids,
            param.oidData.otype, param.startTime,
            param.endTime,
            param.startHour,
            param.endHour,
            param.error.types,
            intervalInMinute
        )
        SessionDataProcessor.append(
            list,
            session,
            param.isSample,
            System.currentTimeMillis(),
            object : DataSearchProc {
                @Throws(DataServerException::class)
                override fun <T> get(session: String): PartialResponseBySession<T> {
                    val response = MultiDomainSearch.GET_ERROR_COUNT.get(session).cast<T>()
                    return PartialResponseBySession(response.hasNext, response.progress, response.partialData)
                }
            })
        for (data in list) {
            // && binds tighter than ||, so a row is skipped when maxRow is reached, or when it has
            // a zero count and checkZeroCount is off.
            if (result.length() >= param.maxRow || !param.checkZeroCount && data.count == 0) {
                continue
            }
            val row = JSONObject()
            // With onlyStartTime only the bucket start is formatted; otherwise the interval length
            // is passed to formatLong as well.
            if (param.onlyStartTime) {
                row.put("time", TemplateTimeUtil.formatLong(data.startTime))
            } else {
                row.put("time", TemplateTimeUtil.formatLong(data.startTime, param.interval.value))
            }
            // The object type comes from the param here, whereas list mode uses each record's own
            // otype.
            row.put("target", TemplateChartUtil.getGroupName(data.domainId, data.oid, param.oidData.otype))
            row.put("errorType", ErrorTypeDef.names.getName(data.errorType.toInt()))
            row.put("count", data.count)
            result.put(row)
        }
        return result
    }
}
