/*
 * Wraps two data server commands used by export through ViewDataIOCommandCaller, each with a new
 * CommandCallTimeout. One sends a request for one day's statistic values for an object and metric
 * and returns a future; the other blocks for a domain's known agents.
 */
package com.aries.view.export

import com.aries.data.viewdata.DailyObjectStatisticKey
import com.aries.data.viewdata.KnownAgent
import com.aries.data.viewdata.OTypeOidPairViewData
import com.aries.view.service.ViewDataIOCommandCaller
import com.aries.view.service.ViewDataResponseFuture
import com.aries.view.service.perf.CommandCallTimeout

import java.time.LocalDate

internal object DataServerServiceForExport {
    fun sendGetOneDayAriesObjectStatistic(
        domainId:Short, date:LocalDate, oid:Int, metricId:Short
    ):ViewDataResponseFuture<DoubleArray> {
        // The date travels as text made by YYYYMMDDFormatter, as part of the statistic key.
        val yyyymmdd = date.format(YYYYMMDDFormatter)
        val param = DailyObjectStatisticKey(OTypeOidPairViewData(1, oid), yyyymmdd, metricId)
        // module and frame type codes of the data server command
        return ViewDataIOCommandCaller.send(
            domainId,
            550,
            65,
            param,
            CommandCallTimeout()
        )
    }
    
    /**
     * The !! throws NullPointerException on a null reply, and the List cast is unchecked, so wrong
     * element types fail only when elements are used.
     */
    fun callGetAllAgentList(domainId:Short):List<KnownAgent> =
        ViewDataIOCommandCaller.call<Any> (
            domainId,
            110,
            31,
            null,
            CommandCallTimeout()
        )!! as List<KnownAgent>
}
