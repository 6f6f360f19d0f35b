/*
 * Builds JSON grid rows and cells for template tables. Most cells come from createCell as objects
 * with text, rowspan, colspan and width, while createGeneralBody builds its own cells. Grouped
 * time-series tables work in two steps. appendTargetAndMetricsMap flattens merged statistics into
 * a map keyed by createTargetAndMetricsKey. createGroupedBody then looks values up with the same
 * key, walking domains and targets in the sorted order given by convertOrderedMap.
 */
package com.aries.view.template.draw

import com.aries.data.db.TypeConverter
import com.aries.view.service.GroupedAriesObjectKeyPart1
import com.aries.view.template.util.TemplateChartUtil
import com.aries.view.template.util.TemplateServiceUtil
import com.aries.view.template.util.TemplateTimeUtil

import java.util.TreeMap
import java.util.TreeSet

import org.json.JSONArray
import org.json.JSONObject

object GridData {

  /**
   * Returns an array holding one header row. Only indices that have an entry in sizes get a width;
   * the rest keep "auto" from createCell.
   */
  fun createGeneralHead(columns: Array<String>, sizes: Array<String> = arrayOf()): JSONArray {
    val head = JSONArray()
    val topHead = JSONArray()
    columns.forEachIndexed { idx, v ->
      topHead.put(
          createCell(v).also { if (idx < sizes.size) it.put("width", sizes[idx] ?: "auto") }
      )
    }
    return head.also {
      it.put(topHead)
    }
  }

  fun createGeneralBody(result: JSONArray, columns: Array<String>, maxRow: Int, isSample: Boolean): JSONArray {
    val rows = JSONArray()
    val totalCount = result.length()
    // Sample mode asks for 10 rows and otherwise min(maxRow, totalCount), and the result is then
    // capped at totalCount. For example, sample mode with 4 results gives 4 rows.
    val rowCount = (if (isSample) 10 else if (totalCount > maxRow) maxRow else totalCount).let {
      if (totalCount < it) totalCount else it
    }

    for (x in 0 until rowCount) {
      val row = JSONArray()
      val total = result.getJSONObject(x)

      for (i in columns.indices) {
        val data = JSONObject().apply {
          // The first column uses getString, which throws JSONException if the key is missing. The
          // other columns fall back to a placeholder.
          if (i == 0) {
            put("text", total.getString(columns[i]))
            put("rowspan", 1)
            put("line", false)

          } else {
            // A missing column yields the empty placeholder before number formatting. A formatted
            // "-1" is shown as blank.
            put("text", TemplateServiceUtil.number(total.optString(columns[i], empty(isSample))).let {
              if ("-1" == it) "" else it
            })
            put("rowspan", 1)
            put("line", false)

          }
        }
        row.put(data)
      }
      rows.put(row)
    }

    return rows
  }

  /**
   * Produces one row per domain, target and metric. Column 0 is the target, column 1 is the metric
   * name, and column j ≥ 2 holds the value at data index j-2. The target cell appears only on the
   * first metric row and spans metrics.size rows.
   */
  fun createGroupedBody(dataMap: Map<String, Double>, columns: Array<String>, groupData: Map<Short, Set<Int>>, otype: Byte, metrics: ShortArray, locale: String, maxRow: Int, isSample: Boolean): JSONArray {
    val rows = JSONArray()
    val domainToTarget = convertOrderedMap(otype, groupData)

    var cnt = 0
    domainToTarget.forEach { (domain, targets) ->
      for (target in targets) {
        for (i in 0 until metrics.size) {
          // The row cap, 10 in sample mode and maxRow otherwise, counts rows across all domains
          // and targets together.
          if (cnt < if (isSample) 10 else maxRow) {
            val row = JSONArray()
            for (j in columns.indices) {
              //Target Name
              if (i == 0 && j == 0) {
                // The domain is shown under the target name unless both names are equal.
                row.put(createCell(target + "${if (domain == target) "" else "<br/><small>($domain)</small>"}", metrics.size, 1))
              }
              //Metrics Name
              if (j == 1) {
                row.put(createCell(TemplateChartUtil.getMetricsName(metrics[i], locale)))
              }
              //Time Value
              if (j > 1) {
                val key = createTargetAndMetricsKey(domain, target, metrics[i], j - 2);
                // The !! throws if appendTargetAndMetricsMap did not store a value for this
                // domain, target, metric and index.
                val value = dataMap[key]!!
                // -1.0 is shown as an empty cell.
                row.put(createCell(if (value == -1.0) "" else TemplateServiceUtil.number(value)))
              }
            }
            rows.put(row)
            cnt++
          }
        }
      }
    }

    return rows
  }

  fun createCell(text: String, rowspan: Int = 1, colspan: Int = 1, width: String = "auto"): JSONObject {
    return JSONObject().also {
      it.put("text", text)
      it.put("rowspan", rowspan)
      it.put("colspan", colspan)
      it.put("width", width)
    }
  }

  /**
   * The domain name is resolved with oid 0. Each list position i becomes the data index, giving
   * keys such as "dom/inst/5/2".
   */
  fun appendTargetAndMetricsMap(dataMap: MutableMap<String, Double>, mergedData: Map<GroupedAriesObjectKeyPart1, List<Double>>, metrics: Short, otype: Byte) {
    for (key in mergedData.keys) {
      var values = (mergedData)[key]!!

      for (i in 0 until values.size) {
        val domain = TemplateChartUtil.getTargetName(key.domainId, 0, otype)
        val target = TemplateChartUtil.getTargetName(key.domainId, key.instanceOid, otype)
        dataMap.put(createTargetAndMetricsKey(domain, target, metrics, i), values[i])
      }
    }
  }

  /**
   * The set keeps insertion order: defaults first, then one MM/dd label per step while s <
   * endTime. Steps on the same day, or labels equal to a default, collapse into one entry.
   */
  fun createColumnNames(startTime: Long, endTime: Long, interval: Long, defColumns: Array<String>): Set<String> {
    return mutableSetOf<String>().apply {
      this.addAll(defColumns)
      var s = startTime
      while (s < endTime) {
        this.add(TemplateTimeUtil.format(s, "MM/dd"))
        s += interval
      }
    }
  }

  fun createTargetAndMetricsKey(domain: String, target: String, metrics: Short, dataIndex: Int): String {
    return "$domain/$target/$metrics/$dataIndex"
  }

  /**
   * Sample mode uses plain spaces; otherwise it uses the HTML non-breaking space entity.
   */
  private fun empty(isSample: Boolean): String = if (isSample) "    " else "&nbsp;"

  /**
   * TreeMap and TreeSet order domains and targets by name. Targets with equal names merge, and a
   * domain whose name repeats replaces the earlier entry.
   */
  private fun convertOrderedMap(otype: Byte, groupData: Map<Short, Set<Int>>): TreeMap<String, TreeSet<String>> {
    return TreeMap<String, TreeSet<String>>().also { r ->
      groupData.keys.forEach { sid ->
        val domain = TemplateChartUtil.getTargetName(sid, 0, otype)
        val targetOids = TypeConverter.toIntArray(groupData[sid]!!)
        TreeSet<String>().also { targetNames ->
          targetOids.forEach { oid ->
            val tName = TemplateChartUtil.getTargetName(sid, oid, otype)
            targetNames.add(tName)
          }
        }.also {
          r.put(domain, it)
        }
      }
    }
  }
}
