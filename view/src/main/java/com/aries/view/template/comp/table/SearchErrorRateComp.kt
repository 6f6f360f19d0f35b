/*
 * Renders an error-type summary table: a count per error type, an optional percentage share, and a
 * closing total row. render builds the columns and localized head. getErrorDataForCount queries
 * GET_ERROR_COUNT through SessionDataProcessor, using the whole time range as one interval.
 * createRateData then folds the returned rows into per-type totals and percentages.
 */
package com.aries.view.template.comp.table

import aries.def.ErrorTypeDef

import com.aries.data.viewdata.ErrorCountRowViewData
import com.aries.data.viewdata.PartialResponseBySession
import com.aries.view.core.nio.DataServerException
import com.aries.view.dao.json.Model
import com.aries.view.service.MultiDomainSearch
import com.aries.view.template.comp.proc.RenderProc
import com.aries.view.template.draw.GridData
import com.aries.view.template.param.Component
import com.aries.view.template.param.table.SearchErrorRateParam
import com.aries.view.template.query.ErrorSessionKeyQuery
import com.aries.view.template.query.SessionDataProcessor
import com.aries.view.template.query.proc.DataSearchProc
import com.aries.view.template.util.TemplateServiceUtil
import com.aries.view.util.I18nManager
import com.aries.view.util.JSONUtil

import kotlin.jvm.JvmStatic

import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

class SearchErrorRateComp : RenderProc {
    @Throws(JSONException::class, DataServerException::class)
    override fun render(m: Model, c: Component): JSONObject {
        // The cast throws ClassCastException if the component is not a SearchErrorRateParam.
        val param = c as SearchErrorRateParam

        // When isShowRate is false, "rate" is absent from the columns given to the body, even
        // though createRateData still writes a rate into every row.
        val columns = getColumnsForCount(param.isShowRate)
        val names = columns.map { I18nManager.get(m.s("lang"), "ui.label.$it") }

        val table = JSONObject()
        table.put("head", GridData.createGeneralHead(names.toTypedArray(), arrayOf("70%")))

        val lang: String = m.s("lang")
        val array = getErrorDataForCount(param, lang)
        table.put("body", GridData.createGeneralBody(array, columns.toTypedArray(), param.maxRow, param.isSample))

        return table
    }

    private fun getColumnsForCount(isShowRate: Boolean): Set<String> {
        val columns = LinkedHashSet<String>()
        columns.add("errorType")
        columns.add("count")
        if (isShowRate) {
            columns.add("rate")
        }
        return columns
    }

    @Throws(DataServerException::class, JSONException::class)
    private fun getErrorDataForCount(param: SearchErrorRateParam, lang: String): JSONArray {
        val list = ArrayList<ErrorCountRowViewData>()
        // The whole range becomes a single bucket; for example a one-hour range of 3600000 gives
        // intervalInMinute 60.
        val interval = param.endTime - param.startTime
        val intervalInMinute = (interval / 60000L).toInt()
        val domainToOids = JSONUtil.getDomainToOids(param.oidData.group)
        val session = ErrorSessionKeyQuery.createForErrorCount(
            domainToOids, param.oidData.otype, param.startTime, param.endTime,
            param.startHour, param.endHour, param.error.types, intervalInMinute
        )
        // The proc pages through GET_ERROR_COUNT results for the session and appends them into
        // list.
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
        return createRateData(list, param.maxRow, lang)
    }

    companion object {
        // Sums the counts per error type, then appends a total row.
        @JvmStatic
        @Throws(JSONException::class)
        fun createRateData(list: List<ErrorCountRowViewData>, maxRow: Int, lang: String): JSONArray {
            // LinkedHashMap keeps the order in which types are first seen, so output rows follow
            // that order.
            val errorCountMap = LinkedHashMap<Short, Int>()
            val result = JSONArray()

            var total = 0.0
            // Sorts by count descending. Rows (A,5),(B,4),(B,4) put A first even though B's sum of
            // 8 is larger, because order comes from the largest single row.
            val sortedList = list.sortedWith { a, b -> b.count - a.count }
            for (data in sortedList) {
                // Zero-count rows add nothing to any type or to the total.
                if (result.length() >= maxRow || data.count == 0) {
                    continue
                }
                // Accumulates per type; rows (A,5),(B,3),(A,2) yield A=7 and B=3, with total 10.
                if (!errorCountMap.containsKey(data.errorType)) {
                    errorCountMap[data.errorType] = data.count
                } else {
                    errorCountMap[data.errorType] = errorCountMap.getValue(data.errorType) + data.count
                }
                total += data.count.toDouble()
            }
            for (key in errorCountMap.keys) {
                val count = errorCountMap.getValue(key)
                // Avoids dividing by zero when no counts were found. Otherwise, continuing the
                // example, A gets 7/10*100 = 70 and B gets 30.
                val rate = if (total == 0.0) {
                    0.0
                } else {
                    count / total * 100
                }
                val row = JSONObject()
                row.put("errorType", ErrorTypeDef.names.getName(key.toInt()))
                row.put("count", count)
                // TemplateServiceUtil.number formats the percentage before the "%" suffix is
                // added.
                row.put("rate", "${TemplateServiceUtil.number(rate)}%")
                result.put(row)
            }
            val lastRow = JSONObject()
            // The total row uses <b> markup and always shows 100%, even when total is 0 and every
            // type row shows 0.
            lastRow.put("errorType", "<b>" + I18nManager.get(lang, "ui.label.totalSum") + "</b>")
            lastRow.put("count", "<b>" + TemplateServiceUtil.number(total) + "</b>")
            lastRow.put("rate", "<b>100%</b>")
            result.put(lastRow)
            return result
        }
    }
}
