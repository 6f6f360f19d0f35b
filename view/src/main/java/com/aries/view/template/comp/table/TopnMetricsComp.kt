/*
 * Renders a top-N metrics table with one row per domain and instance and one column per requested
 * metric. Each metric is fetched and summarized by domain and instance in turn. Rows are seeded
 * while the result is still empty, and addRowData then writes each metric's value into its row
 * through indexMap. The rows are sorted descending by the sort metric, capped at topn and ranked,
 * and a localized header is added whose label order follows viewMetrics.
 */
package com.aries.view.template.comp.table

import com.aries.data.viewdata.OperatingHourRange
import com.aries.data.viewdata.TimeRangeViewData
import com.aries.view.Logger
import com.aries.view.core.nio.DataServerException
import com.aries.view.dao.json.Model
import com.aries.view.service.GetGroupedAriesObjectStatisticService
import com.aries.view.service.GroupedAriesObjectKeyPart1
import com.aries.view.service.MultiDomainSearch
import com.aries.view.template.comp.proc.RenderProc
import com.aries.view.template.draw.GridData
import com.aries.view.template.param.Component
import com.aries.view.template.param.table.TopnMetricsParam
import com.aries.view.template.query.RowSetDataQuery
import com.aries.view.template.util.TemplateChartUtil
import com.aries.view.util.I18nManager
import com.aries.view.util.JSONUtil
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

class TopnMetricsComp : RenderProc {
    @Throws(JSONException::class, DataServerException::class)
    override fun render(m: Model, c: Component): JSONObject {
        val param = c as TopnMetricsParam
        val domainToOids = JSONUtil.getDomainToOids(param.oidData.group)
        val result = JSONArray()

        // Body columns are "rank" and "name" followed by keys derived from viewMetrics. The header
        // built in createHead uses the same order.
        val columns = TemplateChartUtil.getTableColumns(param.viewMetrics, arrayOf("rank", "name"))
        // Maps a "domainId/instanceOid" key to its row index in result. It is filled when rows are
        // seeded and read by addRowData.
        val indexMap = HashMap<String, Int>()

        val length = param.viewMetrics.size
        for (i in 0 until length) {
            // Uses a shift of 0 and no extra filter list, over the component's full time range and
            // operating hours.
            val metrics = param.viewMetrics[i]
            // shiftTime is 0.
            val data = MultiDomainSearch.GET_GROUPED_ARIES_OBJECT_STATISTIC_SERVICE.metricsMergedByInterval(
                TimeRangeViewData(param.startTime, param.endTime),
                0,
                param.oidData.otype,
                domainToOids,
                metrics,
                OperatingHourRange(param.startHour, param.endHour),
                listOf<String>()
            )

            // ドメイン＋インスタンス単位で集約
            val mergedData = GetGroupedAriesObjectStatisticService.summaryByDomainAndInstance(data)

            // Rows are seeded only while result is empty, so later metrics cannot add targets.
            // addRowData skips any target missing from indexMap.
            if (result.length() == 0) {
                RowSetDataQuery.createDataForEmptyRows(result, indexMap, mergedData.keys, param.oidData.otype, param.viewMetrics)
            }

            // メトリクスごとの値を行(row)に追加
            addRowData(result, indexMap, mergedData, i, metrics)
        }

        // Sorting and trimming run only after every metric column is filled, because the sort
        // reads a stored metric value.
        val bodyData = sortedAndLimitedRowData(result, param.sortMetrics, param.topn)

        val table = JSONObject()
        table.put("head", createHead(param, m.s("lang")!!))
        table.put(
            "body", GridData.createGeneralBody(bodyData, columns.toTypedArray(), param.maxRow, param.isSample)
        )
        return table
    }


    @Throws(JSONException::class)
    private fun createHead(param: TopnMetricsParam, locale: String): JSONArray {
        val head = JSONArray()
        val tr = JSONArray()
        val numberLabel = I18nManager.get(locale, "ui.label.num")
        // The number column gets its own fixed "60px" width. The target cell and metric cells use
        // the default cell form.
        tr.put(GridData.createCell(numberLabel, 1, 1, "60px"))
        val targetLabel = I18nManager.get(locale, "ui.label.target")
        tr.put(GridData.createCell(targetLabel))
        val length = param.viewMetrics.size
        // Metric headers follow viewMetrics order, which matches the metric columns after rank and
        // name.
        for (i in 0 until length) {
            val metricsName = TemplateChartUtil.getMetricsName(param.viewMetrics[i], locale)
            tr.put(GridData.createCell(metricsName))
        }
        head.put(tr)
        return head
    }

    companion object {
        @JvmStatic
        @Throws(JSONException::class)
        fun addRowData(
            result: JSONArray,
            indexMap: Map<String, Int>,
            data: Map<GroupedAriesObjectKeyPart1, List<Double>>,
            metricsIndex: Int,
            metrics: Short
        ) {
            // Each summarized key is matched to an existing row, and only the first value of its
            // list is stored.
            for (part in data.keys) {
                val values = data.getValue(part)
                val targetKey = "${part.domainId}/${part.instanceOid}"
                // The key combines position and metric id. For example, the second metric (index
                // 1) with id 5 is stored as "1/5", so the same id requested twice stays in
                // separate cells.
                val metricsKey = "${metricsIndex}/${metrics}"
                // Targets without a seeded row are skipped silently.
                val rowIndex = indexMap[targetKey] ?: continue
                val row = result.getJSONObject(rowIndex)
                row.put(metricsKey, values[0])
            }
        }

        /**
         * ソートキーでソートして、結果行をtopnまで制限する
         */
        @JvmStatic
        @Throws(JSONException::class)
        fun sortedAndLimitedRowData(
            result: JSONArray,
            sortMetrics: Short,
            limit: Int
        ): JSONArray {
            val sortedJsonArray = JSONArray()

            // JSONArrayをListに変換
            val jsonValues = mutableListOf<JSONObject>()
            val length = result.length()
            for (i in 0 until length) {
                val jsonObject = result.getJSONObject(i)
                jsonValues.add(jsonObject)
            }

            // 指定されたフィールド名でソート
            val keyName = "0/${sortMetrics}" // ランクしたい基準のメトリクスのキー

            // The sort key always uses position 0, so only a value stored for sortMetrics as the
            // first requested metric is read. Otherwise getDouble fails.
            jsonValues.sortWith { a: JSONObject, b: JSONObject ->
                var valA = 0.0
                var valB = 0.0
                // If a row lacks the key, the failure is logged and that side falls back to 0.0.
                // If a lacks it, valB stays 0.0 too, and a row missing the value compares as zero.
                try {
                    valA = a.getDouble(keyName)
                    valB = b.getDouble(keyName)
                } catch (e: JSONException) {
                    Logger.error(e)
                }
                valB.compareTo(valA) // 降順にソート
            }

            // ソートされたJSONObjectをJSONArrayに戻しながら、ランクを付ける
            val resultLength = result.length()
            for (i in 0 until resultLength) {
                // The loop keeps running past limit without adding. Given limit 3 and 10 rows,
                // ranks 1 to 3 go to the three largest values.
                if (sortedJsonArray.length() < limit) {
                    val row: JSONObject = jsonValues[i]
                    // Rank is written onto the original row object, so the input array's rows are
                    // modified as well.
                    row.put("rank", i + 1)
                    sortedJsonArray.put(row)
                }
            }

            return sortedJsonArray
        }
    }
}
