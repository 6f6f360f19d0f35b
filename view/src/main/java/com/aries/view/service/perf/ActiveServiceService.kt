/*
 * Wraps data-server commands about running services: it lists them, filters and sorts them,
 * fetches and formats their profiles, and controls their threads. Thread-control calls all encode
 * a ThreadControlData into a TMAP byte parameter through createParameter and send it under command
 * group 500 with a different code. getActiveProfiles sends a marshalled request and formats the
 * unmarshalled response through XViewService. It uses getXType, which searches AgentService's
 * session list for the language type. Range settings go to a new MngRangeDaoImpl on every call.
 */
package com.aries.view.service.perf

import aries.lang.INT
import aries.lang.LONG
import aries.lang.TMAP
import aries.net.CommandRequest

import com.aries.data.viewdata.ActiveServiceViewData
import com.aries.data.viewdata.GetActiveProfileRequest
import com.aries.data.viewdata.GetActiveProfileResponse
import com.aries.data.viewdata.ViewDataSerializer
import com.aries.view.core.nio.CommandResponseUtil
import com.aries.view.core.nio.DataServerCommandCaller
import com.aries.view.core.nio.DataServerException
import com.aries.view.dao.file.MngRangeDaoImpl
import com.aries.view.helper.ViewFormatHelper
import com.aries.view.service.ViewDataIOCommandCaller
import com.aries.view.service.ViewDataResponseFuture
import com.aries.view.service.mng.AgentService
import com.aries.view.util.ProfileBuilder
import com.aries.view.web.XviewController

import java.util.LinkedList

import org.springframework.beans.factory.annotation.Autowired
import org.springframework.stereotype.Service

@Service
class ActiveServiceService @Autowired constructor(
        private var agentService: AgentService,
        private var xviewService: XViewService
) {



    @Throws(DataServerException::class)
    fun futureActiveServiceList(sid: Short, timeoutMillis: DataServerCallTimeoutMillis):
            ViewDataResponseFuture<ArrayList<ActiveServiceViewData>> =
            ViewDataIOCommandCaller.send(sid, 500, 11, byteArrayOf(), timeoutMillis)

    @Throws(DataServerException::class)
    fun getActiveService(sid: Short, isSort: Boolean, isSql: Boolean, timeoutMillis: DataServerCallTimeoutMillis): Array<ActiveServiceViewData> {
        // Waits on the future, so this blocks until the data server answers or the timeout ends.
        var list = futureActiveServiceList(sid,timeoutMillis).get().toTypedArray()
        val tmpList = LinkedList<ActiveServiceViewData>()
        // The list is only filtered when isSql is set, keeping rows whose runningMode is 1;
        // otherwise tmpList stays empty and the full array is kept.
        for (i in list) {
            if(isSql) {
                if(i.runningMode == 1) {
                    tmpList.add(i)
                }
            }
        }
        if(isSql) {
            list = tmpList.toTypedArray()
        }
        if(isSort) {
            // Sorts the array in place by ascending oid; an empty array gives right = -1, which
            // the sort's left < right check ignores.
            sort(list,0, list.size - 1)
        }
        return list
    }

    /**
     * Recursive quicksort with tbl[left] as pivot. Example oids [3,5,1]: j stops at 1 and i stops
     * at 5, and they swap to [3,1,5]. Next, j moves down to index 1 and the loop ends. The pivot
     * then swaps into index 1, giving [1,3,5].
     */
    private fun sort(tbl: Array<ActiveServiceViewData>, left:Int, right: Int) {

        var i: Int
        var j: Int
        var p: ActiveServiceViewData

        if(left < right) {
            i = left
            j = right
            p = tbl[left]

            while(i < j) {
                // This scan has no lower bound check, but it stops at index left at the latest,
                // because tbl[left] holds the pivot until the loop ends.
                while(tbl[j].oid > p.oid) j--
                while(i < j && tbl[i].oid <= p.oid) i++
                tbl[i] = tbl[j].also { tbl[j] = tbl[i] }
            }

            // Moves the element at the meeting point (oid not above the pivot) to the front and
            // puts the pivot between the two partitions.
            tbl[left] = tbl[i]
            tbl[i] = p
            sort(tbl, left, i-1)
            sort(tbl, i+1, right)
        }
    }

    @Deprecated("그만쓰자. v2 다음 변경시 가능하면 ActiveService_detailV2 로 바꾸기.")
    @Throws(DataServerException::class)
    fun getActiveServiceDetail(data: ThreadControlData, timeoutMillis: DataServerCallTimeoutMillis): TMAP {
        // Command code 20 returns the detail as a TMAP parsed from the response.
        val commandRequest = CommandRequest(500, 20, createParameter(data))
        return CommandResponseUtil.getDataAsTMAP(
                DataServerCommandCaller.call(data.sid, commandRequest, timeoutMillis.intValue()))
    }

    @Throws(DataServerException::class)
    fun interrupt(data: ThreadControlData, timeoutMillis: DataServerCallTimeoutMillis): Boolean {
        // Interrupt, kill, suspend, resume and priority change differ only in the code sent under
        // group 500. Each reports success only as a non-null response.
        val commandRequest = CommandRequest(500, 60, createParameter(data))
        val res = DataServerCommandCaller.call(data.sid, commandRequest, timeoutMillis.intValue())
        return res != null
    }

    @Throws(DataServerException::class)
    fun killThread(data: ThreadControlData, timeoutMillis: DataServerCallTimeoutMillis): Boolean {
        // Command code 30.
        val commandRequest = CommandRequest(500, 30, createParameter(data))
        val res = DataServerCommandCaller.call(data.sid, commandRequest, timeoutMillis.intValue())
        return res != null
    }

    @Throws(DataServerException::class)
    fun suspend(data: ThreadControlData, timeoutMillis: DataServerCallTimeoutMillis): Boolean {
        // Command code 80.
        val commandRequest = CommandRequest(500, 80, createParameter(data))
        val res = DataServerCommandCaller.call(data.sid, commandRequest, timeoutMillis.intValue())
        return res != null
    }

    @Throws(DataServerException::class)
    fun resume(data: ThreadControlData, timeoutMillis: DataServerCallTimeoutMillis): Boolean {
        // Command code 90.
        val commandRequest = CommandRequest(500, 90, createParameter(data))
        val ret = DataServerCommandCaller.call(data.sid, commandRequest, timeoutMillis.intValue())
        return ret != null
    }

    @Throws(DataServerException::class)
    fun changePriority(data: ThreadControlData, timeoutMillis: DataServerCallTimeoutMillis): Boolean {
        // Command code 70; the priority is only sent when it is above 0.
        val commandRequest = CommandRequest(500, 70, createParameter(data))
        val ret = DataServerCommandCaller.call(data.sid, commandRequest, timeoutMillis.intValue())
        return ret != null
    }

    data class ActiveProfileSearchData(
            val sid: Short,
            val session: Int,
            val txid: Long,
            val thread: Int,
            val stime: Long,
            val etime: Long,
            val isInlineParams: Boolean,
            val isBoundParams: Boolean)

    data class ThreadControlData(
            val sid: Short,
            val session: Int,
            val txid: Long,
            val thread: Int,
            val priority: Int = 0)

    @Throws(DataServerException::class)
    fun getActiveProfiles(data: ActiveProfileSearchData, timeoutMillis: DataServerCallTimeoutMillis): Map<String, Any> {
        /**
         * The map stays empty when the response carries no result.
         */
        val result = HashMap<String, Any>()

        val params = GetActiveProfileRequest(data.session, data.thread, data.txid)
        val commandRequest = CommandRequest(500, 51, ViewDataSerializer.marshall(params))
        val response = ViewDataSerializer.unmarshall<Any>(
                DataServerCommandCaller.call(data.sid, commandRequest, timeoutMillis.intValue()).nullableBody) as GetActiveProfileResponse

        response.resultOrNull?.apply {
            // The language type is found with its own fresh 30-second CommandCallTimeout, not the
            // caller's timeoutMillis.
            val formats = xviewService.formatProfile(data.sid, data.stime, data.etime, this.profilesOrEmpty, getXType(data.sid, data.session, CommandCallTimeout()))
            val head = StringBuilder()
            // If formatting yields null, head stays empty and "text" becomes an empty string.
            formats?.apply {
                ProfileBuilder.addProfileTexts(head, data.stime, formats, XviewController.PROFILE_MAX_SIZE, data.isInlineParams, data.isBoundParams)
            }

            result["active"] = this.active
            // Double quotes become single quotes, so the text can be embedded in double-quoted
            // output.
            result["text"] = escapeActiveProfileText(head.toString())
        }

        return result;
    }

    fun saveRange(range1:Int, range2:Int, range3:Int) {
        val mngRangeDao = MngRangeDaoImpl()
        mngRangeDao.save(range1, range2, range3)
    }

    fun getRange () : Map<String, Int> {
        val mngRangeDao = MngRangeDaoImpl()
        return mngRangeDao.get()
    }

    @Throws(DataServerException::class)
    private fun getXType(sid: Short, session: Int, timeoutMillis: DataServerCallTimeoutMillis): Byte {
        val sessionList = agentService.getSessionList(sid, timeoutMillis)
        val agentList: List<Map<String, Any?>> = ViewFormatHelper().formatSessionListToList(sid, sessionList)
        // 1 is the result when no session row matches.
        var xtype: Byte = 1
        for(row: Map<String, Any?> in agentList) {
            if(session == row["session"] as Int) {
                // language_type arrives as a string, so a non-numeric value makes toByte throw
                // NumberFormatException.
                xtype = getType((row["language_type"] as String).toByte())
                break
            }
        }
        return xtype
    }

    private fun getType(languageType: Byte): Byte {
        // Maps language type to XType: 2 stays 2, 3 becomes 5, and anything else becomes 1; for
        // example "3" gives 5.
        return when (languageType.toInt()) {
            2 -> 2
            3 -> 5
            else -> 1
        }
    }

    private fun createParameter(data: ThreadControlData): ByteArray {
        val param = TMAP()
        param.put("session", INT(data.session))
        param.put("txid", LONG(data.txid))
        param.put("thread", INT(data.thread))
        // A priority of 0, the default, leaves the key out of the parameter map.
        if (data.priority > 0) {
            param.put("priority", INT(data.priority))
        }
        return param.toBytes()
    }

    private fun escapeActiveProfileText(text: String) = text.replace("\"", "'")
}
