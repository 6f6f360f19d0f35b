/*
 * Renders a Top-N service table as a JSON object with "head" and "body" arrays. render picks one
 * of three statistic sources by serviceType: 1 is application, 2 is SQL, and any other value is
 * external call. It builds a session key for the time range and the domain/oid grouping, and
 * SessionDataProcessor appends the grouped statistics it fetches through a DataSearchProc
 * callback. The rows are converted to maps and sorted by sortMetrics. createHead and creatBody
 * then lay them out as grid cells, and the body keeps at most topn services.
 */
package com.aries.view.template.comp.table

import com.aries.data.def.StatisticGroupingTypeDef
import com.aries.data.util.ConvertedList
import com.aries.data.viewdata.PartialResponseBySession
import com.aries.handler.perf.ExtendedApplicationStatistic
import com.aries.handler.perf.ExtendedRemoteCallStatistic
import com.aries.view.dao.json.Model
import com.aries.view.service.GroupedStatistic
import com.aries.view.service.MultiDomainSearch
import com.aries.view.service.perf.GroupedExtendedApplicationStatisticToMap
import com.aries.view.service.perf.GroupedExternalCallStatisticToMap
import com.aries.view.template.comp.proc.RenderProc
import com.aries.view.template.draw.GridData
import com.aries.view.template.draw.TableChart
import com.aries.view.template.param.Component
import com.aries.view.template.param.table.TopnServiceParam
import com.aries.view.template.query.ServiceSessionKeyQuery
import com.aries.view.template.query.SessionDataProcessor
import com.aries.view.template.query.proc.DataSearchProc
import com.aries.view.template.util.TemplateChartUtil
import com.aries.view.template.util.TemplateServiceUtil
import com.aries.view.util.I18nManager
import com.aries.view.util.JSONUtil
import com.aries.view.util.SortUtil

import org.json.JSONArray
import org.json.JSONObject

class TopnServiceComp : RenderProc {

    /*Top N 테이블 컴포넌트*/
    override fun render(m: Model, c: Component): JSONObject {
        // Any Component that is not a TopnServiceParam fails here with a ClassCastException.
        val param = c as TopnServiceParam
        // Each branch replaces this value, so the sort and body code always see a list of maps
        // keyed by "name" and metric names.
        var result = listOf<Map<String, Any>>()
        // All three branches share this accumulator, which SessionDataProcessor.append fills. The
        // star projection lets it hold whichever statistic type the chosen branch fetches.
        val groupedStatistics: MutableList<GroupedStatistic<String, *>> = mutableListOf()

        // Each session key query below receives this domain-to-oids mapping, derived from the
        // selected oid group.
        val domainToOids = JSONUtil.getDomainToOids(param.oidData.group)

        //Application
        if (param.serviceType == 1.toByte()) {
            //Query 생성 하고 리스트에 데이터를 담는다.
            val sessionKey : String = ServiceSessionKeyQuery.createForApplication(domainToOids, param.startTime, param.endTime, param.oidData.otype, null, StatisticGroupingTypeDef.APPLICATION_NAME)

            //Multi Session에서 데이터를 불러온다.
            SessionDataProcessor.append(
                    groupedStatistics,
                    sessionKey,
                    param.isSample,
                    System.currentTimeMillis(),
                    object : DataSearchProc {
                        // SessionDataProcessor calls this with a session. The response's hasNext,
                        // progress and partial rows are repacked into the processor's own
                        // PartialResponseBySession type.
                        override fun <T> get(session: String): PartialResponseBySession<T> {
                            val res = MultiDomainSearch.GET_APPLICATION_STATISTIC.get(session).cast<T>()
                            return PartialResponseBySession(res.hasNext, res.progress, res.partialData)
                        }
                    }
            )

            // Application rows are converted eagerly with map. The unchecked cast relies on
            // GET_APPLICATION_STATISTIC producing ExtendedApplicationStatistic groups.
            result = groupedStatistics.map { row -> GroupedExtendedApplicationStatisticToMap.convert(row as GroupedStatistic<String, ExtendedApplicationStatistic>) }

            //SQL
        } else if (param.serviceType == 2.toByte()) {
            //Query 생성 하고 리스트에 데이터를 담는다.
            val sessionKey : String = ServiceSessionKeyQuery.createForSQL(domainToOids, param.startTime, param.endTime, param.oidData.otype, null, StatisticGroupingTypeDef.REMOTE_CALL_NAME)

            //Multi Session에서 데이터를 불러온다.
            SessionDataProcessor.append(
                    groupedStatistics,
                    sessionKey,
                    param.isSample,
                    System.currentTimeMillis(),
                    object : DataSearchProc {
                        // This works like the application callback but reads from the SQL
                        // statistic search.
                        override fun <T> get(session: String): PartialResponseBySession<T> {
                            val res =
                                    MultiDomainSearch.GET_SQL_STATISTIC.get(session).cast<T>()

                            return PartialResponseBySession(res.hasNext, res.progress, res.partialData)
                        }
                    }
            )
            // SQL statistics are remote-call statistics, so they share the external-call
            // converter, wrapped through ConvertedList.
            result = ConvertedList.create(groupedStatistics as List<GroupedStatistic<String, ExtendedRemoteCallStatistic>>, GroupedExternalCallStatisticToMap.INSTANCE)

            //External Call
        } else {
            //Query 생성 하고 리스트에 데이터를 담는다.
            val sessionKey : String = ServiceSessionKeyQuery.createForExternalCall(domainToOids, param.startTime, param.endTime, param.oidData.otype, null, StatisticGroupingTypeDef.REMOTE_CALL_NAME)

            //Multi Session에서 데이터를 불러온다.
            SessionDataProcessor.append(
                    groupedStatistics,
                    sessionKey,
                    param.isSample,
                    System.currentTimeMillis(),
                    object : DataSearchProc {
                        override fun <T> get(session: String): PartialResponseBySession<T> {
                            val res =
                                    MultiDomainSearch.GET_EXTERNAL_CALL_STATISTIC.get(session).cast<T>()

                            return PartialResponseBySession(res.hasNext, res.progress, res.partialData)
                        }
                    }
            )
            // Any serviceType other than 1 or 2, for example 0 or 3, is treated as an external
            // call here.
            result = ConvertedList.create(groupedStatistics as List<GroupedStatistic<String, ExtendedRemoteCallStatistic>>, GroupedExternalCallStatisticToMap.INSTANCE)
        }

        //데이터를 정렬한다.
        SortUtil.sortingForMultipleType(result, param.sortMetrics, true)

        // Sorting has already happened, so creatBody, which reads rows from index 0, shows the
        // first topn entries in sortMetrics order.
        return JSONObject().also {
            // The locale comes from the model's "lang" value and is used for every label and
            // message.
            it.put("head", createHead(param, m.s("lang")))
            it.put("body", creatBody(result, param.viewMetrics, param.topn, param.isSample, m.s("lang")))
        }
    }

    /**
     * Builds a single header row with a 60px number column followed by one column per view metric,
     * giving viewMetrics.size + 1 cells.
     */
    private fun createHead(param: TopnServiceParam, locale: String): JSONArray {
        val tHead = JSONArray()
        JSONArray().also {
            it.put(GridData.createCell(I18nManager.get(locale, "ui.label.num"), 1, 1, "60px"))
            for (i in 0 until param.viewMetrics.size) {
                it.put(GridData.createCell(TemplateChartUtil.getServiceMetricsName(param.viewMetrics[i], locale)))
            }
        }.let {
            tHead.put(it)
        }
        return tHead
    }

    /**
     * Each service takes two body rows. The title row holds a rank cell with rowspan 2 and a name
     * cell spanning columns.size. The values row holds one cell per metric and fits under the name
     * because the rank cell covers both rows. Example: with 3 columns, topn 5 and 8 results, the
     * body has 10 rows.
     */
    private fun creatBody(result: List<Map<String, Any>>, columns: Array<String>, topn: Int, isSample: Boolean, locale: String): JSONArray {
        val body = JSONArray()
        // cnt is min(topn, result.size): 3 results with topn 10 give 3. If topn is 0 or less, a
        // non-empty result produces no rows at all, not the empty message.
        val cnt = if (result.size > topn) topn else result.size
        // An empty result gives one row whose message cell spans columns.size + 1, so it also
        // covers the number column.
        if (result.isEmpty()) {
            JSONArray().also {
                it.put(
                        GridData.createCell(
                                I18nManager.get(locale, "M0514"),
                                1,
                                columns.size + 1
                        )
                )
            }.let {
                body.put(it)
            }
        } else {
            for (i in 0 until cnt) {
                val metricsResult = result[i]
                val title = JSONArray()
                val metricsCols = JSONArray()

                // Index -1 builds the title row before the metric columns are filled.
                for (j in -1 until columns.size) {
                    if (j == -1) {
                        // The "name" entry must be a String. If it is missing, the cast fails.
                        val serviceName = replaceServiceName(metricsResult["name"] as String)
                        // Rank is 1-based.
                        title.put(GridData.createCell(String.format("%s", i + 1), 2, 1))
                        title.put(GridData.createCell(serviceName, 1, columns.size))

                    } else {
                        // A missing metric key becomes "-1", and so does a formatted value equal
                        // to "-1". Both are shown with the placeholder below.
                        var value = if (metricsResult.containsKey(columns[j]))
                            TemplateServiceUtil.number(metricsResult[columns[j]].toString() + "")
                        else
                            "-1"

                        if (value == "-1") {
                            // TableChart.empty chooses the placeholder text according to isSample.
                            value = TableChart.empty(isSample)
                        }

                        metricsCols.put(GridData.createCell(value))
                    }
                }

                // The title row must come before its values row, or the rank rowspan would cover
                // the wrong row.
                body.put(title)
                body.put(metricsCols)
            }
        }

        return body
    }

    private fun replaceServiceName(text: String): String {
        // Line breaks become spaces so the name stays on one line. "\r\n" is tried first, so it
        // becomes one space rather than two.
        return text.replace("(\\r\\n|\\r|\\n|\\n\\r)".toRegex(), " ")
    }

}
