/*
 * Produces a table of one disk partition's usage over the requested time range for a single agent.
 * render picks the domain and instance from the group data and loads that partition's records. It
 * then hands GridData a two-row header and rows sorted by collection time. The keys of each row
 * built in createTemplateForRows must match the entries of columns, which are passed alongside
 * them.
 */
package com.aries.view.template.comp.table

import aries.core.SystemOidUtil

import com.aries.view.dao.json.Model
import com.aries.view.service.agent.db.AgentDiskOrPartitionDB
import com.aries.view.template.comp.proc.RenderProc
import com.aries.view.template.draw.GridData
import com.aries.view.template.param.Component
import com.aries.view.template.param.table.SearchDiskUsageParam
import com.aries.view.template.util.TemplateTimeUtil
import com.aries.view.util.I18nManager
import com.aries.view.util.JSONUtil

import org.json.JSONArray
import org.json.JSONObject

class SearchDiskUsageComp : RenderProc {
    override fun render(m: Model, c: Component): JSONObject {
        val lang = m.s("lang")
        val param = c as SearchDiskUsageParam
        val obj = JSONUtil.getDomainToOids(param.groupData)
        // Both stay -1 when the group data has no domain entries.
        var domainId: Short = -1
        var instanceId: Short = -1
        // only the first domain entry is used
        for ((domain, oids) in obj) {
            domainId = domain
            // The instance id comes only from the first oid of that domain.
            instanceId = SystemOidUtil.getInstanceIdV2(oids.first().toInt())
            break
        }
        val head = arrayOf(
                I18nManager.get(lang, "ui.label.total") + " (MB)",
                I18nManager.get(lang, "ui.label.freeSpace") + " (MB)",
                I18nManager.get(lang, "ui.label.availableSpace") + " (MB)",
                I18nManager.get(lang, "ui.label.currentUsage") + " (MB)",
                I18nManager.get(lang, "ui.label.currentUsage") + " (%)"
        )
        // There are six keys: collectTime, plus one for each of the five head labels in the same
        // order.
        val columns = arrayOf("collectTime", "totalSpace", "unallocatedSpace", "usableSpace", "usedSpace", "usedSpaceRate")
        // The lookup uses the partition name passed in; a missing entry gives null, which becomes
        // an empty list below.
        val resultMap = AgentDiskOrPartitionDB.getDiskInfoList(domainId, instanceId, param.startTime, param.endTime, arrayListOf(param.partition), true)
                .get(param.partition)

        val table = JSONObject()
        table.put("head", createHead(head, param.partition, lang))
        table.put("body", GridData.createGeneralBody(createTemplateForRows(resultMap?.sortedBy { it.collectTime } ?: listOf()), columns, param.maxRow, param.isSample))

        return table
    }

    private fun createHead(head: Array<String>, colName: String, lang: String): JSONArray {
        val result = JSONArray()
        val row1 = JSONArray()
        row1.put(GridData.createCell(I18nManager.get(lang, "ui.label.time"), 2, 1, "150px"))
        // The partition name is given head.size, five here, matching the number of label cells in
        // the second row.
        row1.put(GridData.createCell(colName, 1, head.size))
        val row2 = JSONArray()
        head.forEach {
            row2.put(GridData.createCell(it))
        }
        result.put(row1)
        result.put(row2)
        return result
    }

    private fun createTemplateForRows(resultData: List<AgentDiskOrPartitionDB.AgentDistInfo>): JSONArray {
        val result = JSONArray()
        resultData.forEach {
            val row = JSONObject()
            // Only the day is shown, so several samples taken on one day share the same time text.
            row.put("collectTime", TemplateTimeUtil.format(it.collectTime, "yyyy-MM-dd"))
            row.put("totalSpace", getByteToUnit(it.totalSpace))
            row.put("unallocatedSpace", getByteToUnit(it.unallocatedSpace))
            row.put("usableSpace", getByteToUnit(it.usableSpace))
            row.put("usedSpace", getByteToUnit(it.usedSpace))
            row.put("usedSpaceRate", it.usedSpaceRate)
            result.put(row)
        }
        return result
    }

    /**
     * Integer division truncates toward zero: 5,000,000 bytes gives 4 MB, not 4.77.
     */
    private fun getByteToUnit(value: Long): Long {
        return value / 1024 / 1024
    }
}
