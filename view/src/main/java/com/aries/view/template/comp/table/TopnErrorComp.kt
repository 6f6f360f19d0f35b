/*
 * Builds a ranked table of the most frequent errors per target over the selected period. render
 * sets up four fixed columns with localized headers. getErrorDataForCount collects error counts
 * through a session search that returns partial responses, sorts them from highest count to
 * lowest, and keeps at most topn rows with a non-zero count.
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
import com.aries.view.template.param.table.TopnErrorParam
import com.aries.view.template.query.ErrorSessionKeyQuery
import com.aries.view.template.query.SessionDataProcessor
import com.aries.view.template.query.proc.DataSearchProc
import com.aries.view.template.util.TemplateChartUtil
import com.aries.view.util.I18nManager
import com.aries.view.util.JSONUtil
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

class TopnErrorComp : RenderProc {
    @Throws(JSONException::class, DataServerException::class)
    override fun render(m: Model, c: Component): JSONObject {
        val param = c as TopnErrorParam
        // Column keys double as label suffixes, so "count" is looked up as ui.label.count.
        val columns = getColumnsForCount()
        // 表头多语言
        val head = columns.map { key ->
            I18nManager.get(m.s("lang"), "ui.label.$key")
        }

        val ret = JSONObject()
        ret.put("head", GridData.createGeneralHead(head.toTypedArray(), arrayOf("80px")))
        val data = getErrorDataForCount(param)
        ret.put(
            "body", GridData.createGeneralBody(
                data,
                columns.toTypedArray(), param.maxRow, param.isSample
            )
        )
        return ret
    }

    private fun getColumnsForCount(): Set<String> {
        // A LinkedHashSet keeps insertion order, which fixes the left-to-right order num, target,
        // errorType, count for both the header and the body.
        val set = LinkedHashSet<String>()
        set.add("num")
        set.add("target")
        set.add("errorType")
        set.add("count")
        return set
    }

    @Throws(JSONException::class, DataServerException::class)
    private fun getErrorDataForCount(param: TopnErrorParam): JSONArray {
        val ret = JSONArray()
        val rawData = ArrayList<ErrorCountRowViewData>()

        val stepInt = (param.endTime - param.startTime)
        // The range is converted to whole minutes. A one-hour range of 3,600,000 ms gives 60, and
        // toInt drops any partial minute.
        val targetStep = (stepInt / 60000).toInt()
        val oid2domain = JSONUtil.getDomainToOids(param.oidData.group)
        val sessionKey = ErrorSessionKeyQuery.createForErrorCount(
            oid2domain, param.oidData.otype,
            param.startTime, param.endTime, param.startHour, param.endHour,
            param.error.types, targetStep
        )
        // append fills rawData through this callback, which fetches one session's partial error
        // counts and rewraps them with the same hasNext and progress values.
        SessionDataProcessor.append(rawData, sessionKey, param.isSample, System.currentTimeMillis(), object : DataSearchProc {
            @Throws(DataServerException::class)
            override fun <T> get(session: String): PartialResponseBySession<T> {
                val resp = MultiDomainSearch.GET_ERROR_COUNT.get(session)
                return PartialResponseBySession<T>(resp.hasNext, resp.progress, (resp.partialData as T))
            }
        })
        // The comparator puts higher counts first. Every entry is still visited, but a row is
        // added only while fewer than topn rows exist. E.g. counts 5, 0, 12 and 3 with topn 2 give
        // rows for 12 (num 1) and 5 (num 2), and zero counts are never listed.
        rawData.sortedWith(Comparator { e1, e2 -> (e2.count - e1.count) }).forEach { e ->
            if (e.count != 0) {
                if (ret.length() < param.topn) {
                    val row = JSONObject()
                    // num is the 1-based rank, taken from how many rows were added before this
                    // one.
                    row.put("num", ret.length() + 1)
                    row.put("target", TemplateChartUtil.getGroupName(e.domainId, e.oid, param.oidData.otype))
                    row.put("errorType", ErrorTypeDef.names.getName(e.errorType))
                    row.put("count", e.count)
                    ret.put(row)
                }
            }
        }
        return ret
    }
}
