/*
 * Builds a per-domain line-chart result for one metric. Each domain in the command that has an oid
 * list is queried through the helper, either in parallel on the dashboard chart executor or one
 * after another when the environment switch equals "true". A domain whose query throws
 * DataServerException is logged and left out of the returned map.
 */
package com.aries.view.websocket.command

import aries.lang.TMAP
import com.aries.view.Logger
import com.aries.view.concurrent.ConfiguredExecutors
import com.aries.view.core.nio.DataServerException
import com.aries.view.service.perf.DataServerCallTimeoutMillis
import com.aries.view.websocket.RealtimeHandler
import org.json.JSONException
import org.json.JSONObject

object RealtimeSingleLineChartApi {
    private val disabledUnofficially: Boolean =
            System.getenv("JENNIFER_UNOFFICIAL_667292149") == "true"

    @JvmStatic
    @Throws(JSONException::class, DataServerException::class)
    fun process(cmd: JSONObject, requestInfo: JSONObject?, otype: Byte, business: Boolean,
                metricId: Short, timeout: DataServerCallTimeoutMillis): Map<Short, Map<Short, TMAP>>
    {
        // Domains whose oidListOf result is null are dropped here, so they are never queried.
        // associateWith keeps one entry for each distinct domain.
        val domainToOidList = RealtimeHandler.getDomainsV2(cmd).toList().associateWith {
            RealtimeSingleLineChartApiHelper.oidListOf(it, cmd)
        }.filter { it.value != null }

        fun resultOfOneDomain(domainId: Short, oidList: IntArray?): Map<Short, TMAP>? =
                try {
                    RealtimeSingleLineChartApiHelper.resultMapOfOneDomain(cmd, requestInfo, domainId,
                        metricId, otype, business, oidList, timeout)
                } catch (e: DataServerException) {
                    Logger.warn("Cannot get line chart. e=$e, domainId=$domainId")
                    null
                }

        // Domains are queried in parallel unless the unofficial switch forces sequential calls.
        return if (!disabledUnofficially) {
            domainToOidList.map {
                // All futures are submitted before any get() below, so the domains run
                // concurrently. get() blocks, and any exception other than DataServerException
                // would come out wrapped in an ExecutionException.
                it.key to executor.submit<Map<Short, TMAP>?> {
                    resultOfOneDomain(it.key, it.value)
                }
            }.mapNotNull {
                Pair(it.first, it.second.get()?: return@mapNotNull null)
            }.toMap()
        } else {
            Logger.warn("JENNIFER_UNOFFICIAL_667292149")
            domainToOidList.mapNotNull {
                Pair(it.key, resultOfOneDomain(it.key, it.value)?: return@mapNotNull null)
            }.toMap()
        }
    }

    private val executor = ConfiguredExecutors.dashboardChartDataExecutor
}
