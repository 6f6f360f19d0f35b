/*
 * Serves the active-service screens: JSON endpoints list the transactions running on monitored
 * servers, return one transaction's detail, SQL or external-call text and profile, and send thread
 * control commands. Each listing follows the same path: fetch raw active-service data for one
 * server id from ActiveServiceService, wrap it in an ActiveServiceHelper, filter it into
 * ActiveServiceWrap rows, then fill those rows' texts from the same fetched data. Thread control
 * and detail calls read the LoginUser stored under "ariesuser" in the session and check numbered
 * permissions before acting or before returning parameter values. Range settings are saved and
 * read straight through the service.
 */
package com.aries.view.web

import com.aries.view.core.nio.DataServerException
import com.aries.view.domain.LoginUser
import com.aries.view.helper.ActiveServiceHelper
import com.aries.view.service.perf.ActiveServiceService
import com.aries.view.service.perf.CommandCallTimeout
import com.aries.view.service.perf.TextDataService
import com.aries.view.util.ID
import com.aries.view.util.RequestUtils
import com.aries.view.websocket.command.Ryan
import com.aries.view.wrapper.ActiveServiceDetailWrap
import com.aries.view.wrapper.ActiveServiceWrap

import java.util.Comparator

import javax.servlet.ServletContext
import javax.servlet.http.HttpServletRequest

import org.apache.commons.lang3.ArrayUtils
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import org.springframework.beans.factory.annotation.Autowired
import org.springframework.stereotype.Controller
import org.springframework.web.bind.annotation.RequestMapping
import org.springframework.web.bind.annotation.RequestMethod
import org.springframework.web.bind.annotation.RequestParam
import org.springframework.web.bind.annotation.ResponseBody
import org.springframework.web.context.request.WebRequest

@Controller
@RequestMapping("/activeService")
class ActiveServiceController @Autowired constructor(
    private val servletContext: ServletContext,
    private val activeService: ActiveServiceService,
    private val textDataService: TextDataService
) : BaseController() {
    @Throws(DataServerException::class)
    private fun findList(sid: Short, oids: IntArray?, isSql: Boolean): MutableList<ActiveServiceWrap> {
        val values = activeService.getActiveService(sid, true, isSql, CommandCallTimeout())
        val helper = ActiveServiceHelper(values, servletContext)
        val list = helper.findList(sid, oids)
        helper.setActiveServiceTexts(sid, values, list)
        return list
    }

    @Throws(DataServerException::class)
    private fun findListIncoming(
        sourceSid: Short,
        sourceOid: Int,
        targetSid: Short,
        targetOid: Int
    ): MutableList<ActiveServiceWrap> {
        val active = activeService.getActiveService(targetSid, false, false, CommandCallTimeout())
        val helper = ActiveServiceHelper(active, servletContext)
        val list = helper.findListIncoming(sourceSid, sourceOid, targetSid, targetOid)
        helper.setActiveServiceTexts(targetSid, active, list)
        return list
    }

    @Throws(DataServerException::class)
    private fun findListOutgoing(
        sourceSid: Short,
        sourceOid: Int,
        targetRemoteCallType: Byte,
        targetCustomMethodDescHashOrZero: Int,
        @RequestParam(defaultValue = "") targetIpAddressOrEmpty: String,
        targetPortOrZero: Int
    ): MutableList<ActiveServiceWrap> {
        val active = activeService.getActiveService(sourceSid, false, false, CommandCallTimeout())
        val helper = ActiveServiceHelper(active, servletContext)
        val list = helper.findListOutgoing(
            sourceSid,
            sourceOid,
            targetRemoteCallType,
            targetIpAddressOrEmpty,
            targetPortOrZero,
            targetCustomMethodDescHashOrZero,
            0.toLong()
        )
        helper.setActiveServiceTexts(sourceSid, active, list)
        return list
    }

    @RequestMapping(value = ["/list/incoming"], params = ["format=json"])
    @ResponseBody
    @Throws(DataServerException::class)
    fun listIncomingToJson(
        @RequestParam sourceSid: Short,
        sourceOid: Int,
        targetSid: Short,
        targetOid: Int,
        @RequestParam(required = false) existReverse: Boolean
    ): MutableList<ActiveServiceWrap> {
        val list = findListIncoming(sourceSid, sourceOid, targetSid, targetOid)
        // When existReverse is set, the opposite direction is appended, so A-to-B rows come first
        // and B-to-A rows after, with no sorting or deduplication.
        if (existReverse) {
            list.addAll(findListIncoming(targetSid, targetOid, sourceSid, sourceOid))
        }
        return list
    }

    @RequestMapping(value = ["/list/outgoing"], params = ["format=json"])
    @ResponseBody
    @Throws(DataServerException::class)
    fun listOutgoingToJson(
        @RequestParam sourceSid: Short,
        sourceOid: Int,
        targetRemoteCallType: Byte,
        targetCustomMethodDescHashOrZero: Int,
        targetIpAddressOrEmpty: String,
        targetPortOrZero: Int
    ): MutableList<ActiveServiceWrap> {
        return findListOutgoing(
            sourceSid,
            sourceOid,
            targetRemoteCallType,
            targetCustomMethodDescHashOrZero,
            targetIpAddressOrEmpty,
            targetPortOrZero
        )
    }

    @RequestMapping("/list")
    @ResponseBody
    @Throws(DataServerException::class)
    fun list(
        @RequestParam(required = false, value = "sids[]") sids: ShortArray?,
        @RequestParam(required = false, value = "oids[]") oids: Array<String?>?,
        @RequestParam(defaultValue = "false") isSql: Boolean
    ): MutableList<ActiveServiceWrap> {
        // Delegates the work to listV2 through Ryan.repeatV2 with the tag 'U'.
        return Ryan.repeatV2('U') { listV2(sids, isSql, oids) }
    }

    /**
     * Merges rows for whole servers (sids) and for single objects (oids) into one list. A server
     * named in sids and also through an oid is queried twice, so its rows can appear twice. The
     * final sort is descending by elapsedTime. For rows with 300 and 1200 the comparator gives
     * 1200 - 300 = 900 when comparing (300, 1200), so the 1200 row is placed first.
     */
    private fun listV2(
        sids: ShortArray?,
        isSql: Boolean,
        oids: Array<String?>?
    ): java.util.ArrayList<ActiveServiceWrap> {
        val result = java.util.ArrayList<ActiveServiceWrap>()
        if (sids != null) {
            for (sid in sids) {
                result.addAll(findList(sid, null, isSql))
            }
        }

        if (oids != null) {
            var sid: Short
            // oids grouped by their server id
            val map = HashMap<Short?, java.util.ArrayList<Int>?>()
            // Grouping means each server is fetched once however many of its oids are requested.
            // For example, two oids on server 3 and one on server 5 give exactly two findList
            // calls: (3, both oids) and (5, the one oid). Strings that ID.hasStringId rejects are
            // skipped without error.
            for (oid in oids) {
                if (ID.hasStringId(oid)) {
                    val tempId = ID.parse(oid)

                    sid = tempId.sid

                    if (!map.containsKey(sid)) {
                        map.put(sid, java.util.ArrayList<Int>())
                    }

                    val list = map.get(sid)
                    list?.add(tempId.oid)
                }
            }
            for (_sid in map.keys) {
                val list = map.get(_sid)
                val integers = list?.toTypedArray<Int?>()

                // Keys come from parsed ids and each gets a fresh list when first seen, so the map
                // holds no null key. ArrayUtils.toPrimitive unboxes the Integer array into the int
                // array findList expects.
                result.addAll(findList(_sid!!, ArrayUtils.toPrimitive(integers), isSql))
            }
        }
        // longest running first
        result.sortWith(Comparator { s1: ActiveServiceWrap, s2: ActiveServiceWrap ->
            s2.elapsedTime - s1.elapsedTime
        })
        return result
    }

    @RequestMapping(value = ["/list/groupNode"], method = [RequestMethod.POST])
    @ResponseBody
    @Throws(DataServerException::class, JSONException::class)
    fun listGroupNodeToJson(
        @RequestParam sourceInfoList: String,
        targetInfoList: String
    ): MutableList<ActiveServiceWrap?> {
        // Both parameters are JSON array strings. Their elements are objects with "sid", "oid" and
        // "instance", plus "remoteCallType", "ipAddressOrEmpty" and "portOrZero" where a
        // non-instance entry serves as an outgoing target. A malformed string throws JSONException
        // before any server lookup.
        return findListGroupNode(
            JSONArray(sourceInfoList),
            JSONArray(targetInfoList)
        )
    }

    /**
     * Pairs every source entry with every target entry, so 2 sources and 3 targets make 6 pairs,
     * and each pair can mean one or two server calls. When both entries are instances, incoming
     * rows are gathered in both directions. When only one is, outgoing rows are gathered from the
     * instance side toward the other entry. When neither is, the pair adds nothing.
     */
    @Throws(JSONException::class, DataServerException::class)
    private fun findListGroupNode(
        source: JSONArray,
        target: JSONArray
    ): MutableList<ActiveServiceWrap?> {
        val resultList = java.util.ArrayList<ActiveServiceWrap?>()

        val length = source.length()
        for (i in 0..<length) {
            val innerLength = target.length()
            for (j in 0..<innerLength) {
                val sourceObject = source.getJSONObject(i)
                val targetObject = target.getJSONObject(j)

                // The both-instances test must come first; otherwise the single-instance branches
                // would take that case and the second incoming lookup would be lost.
                if ((sourceObject.getBoolean("instance") && targetObject.getBoolean("instance"))) {
                    setIncomingGroup(sourceObject, targetObject, resultList)
                    setIncomingGroup(targetObject, sourceObject, resultList)
                } else if (sourceObject.getBoolean("instance")) {
                    setOutgoingGroup(sourceObject, targetObject, resultList)
                } else if (targetObject.getBoolean("instance")) {
                    setOutgoingGroup(targetObject, sourceObject, resultList)
                }
            }
        }

        return resultList
    }

    /**
     * Same steps as findListIncoming, but it reads the ids from JSON and appends into the caller's
     * list instead of returning a new one.
     */
    @Throws(JSONException::class, DataServerException::class)
    private fun setIncomingGroup(
        source: JSONObject,
        target: JSONObject,
        list: MutableList<ActiveServiceWrap?>
    ) {
        val targetSid = target.getInt("sid").toShort()
        val activeServiceViewData = activeService.getActiveService(
            targetSid,
            false,
            false,
            CommandCallTimeout()
        )
        val helper = ActiveServiceHelper(activeServiceViewData, servletContext)
        val list1 = helper.findListIncoming(
            source.getInt("sid").toShort(),
            source.getInt("oid"),
            targetSid,
            target.getInt("oid")
        )
        helper.setActiveServiceTexts(targetSid, activeServiceViewData, list1)
        list.addAll(list1)
    }

    /**
     * Outgoing counterpart that reads the target's call description from JSON. The custom method
     * hash is always passed as 0 here, while /list/outgoing forwards the one it is given.
     */
    @Throws(JSONException::class, DataServerException::class)
    private fun setOutgoingGroup(
        source: JSONObject,
        target: JSONObject,
        list: MutableList<ActiveServiceWrap?>
    ) {
        val sourceSid = source.getInt("sid").toShort()
        val activeServiceViewData = activeService.getActiveService(
            sourceSid,
            false,
            false,
            CommandCallTimeout()
        )

        val sourceOid = source.getInt("oid")
        // Going through toString() accepts the type as either a JSON number or a numeric string. A
        // value outside -128..127 or a non-numeric one throws NumberFormatException.
        val targetRemoteCallType = target.get("remoteCallType").toString().toByte()
        val targetIpAddressOrEmpty = target.getString("ipAddressOrEmpty")
        val targetPortOrZero = target.getInt("portOrZero")

        val helper = ActiveServiceHelper(activeServiceViewData, servletContext)
        val someOfList = helper.findListOutgoing(
            sourceSid,
            sourceOid,
            targetRemoteCallType,
            targetIpAddressOrEmpty,
            targetPortOrZero,
            0,
            0L
        )
        helper.setActiveServiceTexts(sourceSid, activeServiceViewData, someOfList)
        list.addAll(someOfList)
    }

    @RequestMapping("/detail/ajax")
    @ResponseBody
    @Throws(DataServerException::class)
    fun getActiveServiceDetailForAjax(
        @RequestParam sid: Short,
        @RequestParam txid: Long,
        @RequestParam session: Int,
        @RequestParam threadHash: Int,
        request: WebRequest
    ): ActiveServiceDetailWrap {
        // The helper gets no list data because only getDetail is used here, to convert the detail
        // fetched for this one thread.
        val helper = ActiveServiceHelper(null, servletContext)
        val data = helper.getDetail(
            sid, activeService.getActiveServiceDetail(
                ActiveServiceService.ThreadControlData(sid, session, txid, threadHash),
                CommandCallTimeout()
            )
        )
        // Parameters are fetched first and then cleared for users who lack permission: without
        // permission 14 the inline SQL parameters are set to null, and without 5 the bound ones
        // are.
        val user = RequestUtils.getSession(request).getAttribute("ariesuser") as LoginUser?
        if (!user!!.checkPermission(14)) {
            data.sqlInlineParams = null
        }
        if (!user.checkPermission(5)) {
            data.sqlBoundParams = null
        }
        return data
    }

    /**
     * A key of 0 returns an empty string without querying. captureTime is passed as both ends of
     * the time window.
     */
    @RequestMapping("/detail/sql")
    @ResponseBody
    @Throws(DataServerException::class)
    fun getActiveServiceSql(
        @RequestParam sid: Short,
        @RequestParam key: Int,
        @RequestParam captureTime: Long
    ): String {
        // text type 2: SQL
        return if (key != 0) {
            textDataService.getTextV2(sid, captureTime, captureTime, key, 2.toByte())
        } else ""
    }

    /**
     * Works like /detail/sql, only asking for text type 5.
     */
    @RequestMapping("/detail/excall")
    @ResponseBody
    @Throws(DataServerException::class)
    fun getActiveServiceExCall(
        @RequestParam sid: Short,
        @RequestParam key: Int,
        @RequestParam captureTime: Long
    ): String {
        // text type 5: external call
        return if (key != 0) {
            textDataService.getTextV2(sid, captureTime, captureTime, key, 5.toByte())
        } else ""
    }

    /**
     * The && short-circuits, so a user without permission 1 gets result false and no interrupt is
     * sent. Otherwise "result" carries the service's boolean answer.
     */
    @RequestMapping("/detail/interrupt")
    @ResponseBody
    @Throws(DataServerException::class)
    fun setActiveServiceDetailInterrupt(
        @RequestParam sid: Short,
        @RequestParam session: Int,
        @RequestParam txid: Long,
        @RequestParam thread: Int,
        request: HttpServletRequest
    ): MutableMap<String?, Any?> {
        val loginUser = request.session.getAttribute("ariesuser") as LoginUser
        val map: MutableMap<String?, Any?> = HashMap<String?, Any?>()
        map.put(
            "result",
            loginUser.checkPermission(1) && activeService.interrupt(
                ActiveServiceService.ThreadControlData(sid, session, txid, thread),
                CommandCallTimeout()
            )
        )
        return map
    }

    /**
     * Priority must lie between 1 and 10 inclusive. A value of 0 or 11 yields false without
     * contacting the server, as does lacking permission 1.
     */
    @RequestMapping("/detail/priority")
    @ResponseBody
    @Throws(DataServerException::class)
    fun setActiveServiceDetailPriority(
        @RequestParam sid: Short,
        @RequestParam session: Int,
        @RequestParam txid: Long,
        @RequestParam thread: Int,
        @RequestParam priority: Int,
        request: HttpServletRequest
    ): MutableMap<String?, Any?> {
        val loginUser = request.session.getAttribute("ariesuser") as LoginUser
        val map: MutableMap<String?, Any?> = HashMap<String?, Any?>()

        if (1 > priority || 10 < priority || !loginUser.checkPermission(1)) {
            map.put("result", false)
        } else {
            map.put(
                "result",
                activeService.changePriority(
                    ActiveServiceService.ThreadControlData(sid, session, txid, thread, priority),
                    CommandCallTimeout()
                )
            )
        }
        return map
    }

    /**
     * Uses the same permission-1 gate and short-circuit as interrupt, sending a kill command.
     */
    @RequestMapping("/detail/threadkill")
    @ResponseBody
    @Throws(DataServerException::class)
    fun setActiveServiceDetailThreadKill(
        @RequestParam sid: Short,
        @RequestParam session: Int,
        @RequestParam txid: Long,
        @RequestParam thread: Int,
        request: HttpServletRequest
    ): MutableMap<String?, Any?> {
        val loginUser = request.session.getAttribute("ariesuser") as LoginUser
        val map: MutableMap<String?, Any?> = HashMap<String?, Any?>()
        map.put(
            "result",
            loginUser.checkPermission(1) && activeService.killThread(
                ActiveServiceService.ThreadControlData(sid, session, txid, thread),
                CommandCallTimeout()
            )
        )
        return map
    }

    /**
     * Uses the same permission-1 gate and short-circuit as interrupt, sending a suspend command.
     */
    @RequestMapping("/detail/suspend")
    @ResponseBody
    @Throws(DataServerException::class)
    fun setActiveServiceDetailSuspend(
        @RequestParam sid: Short,
        @RequestParam session: Int,
        @RequestParam txid: Long,
        @RequestParam thread: Int,
        request: HttpServletRequest
    ): MutableMap<String?, Any?> {
        val loginUser = request.session.getAttribute("ariesuser") as LoginUser
        val map: MutableMap<String?, Any?> = HashMap<String?, Any?>()
        map.put(
            "result",
            loginUser.checkPermission(1) && activeService.suspend(
                ActiveServiceService.ThreadControlData(sid, session, txid, thread),
                CommandCallTimeout()
            )
        )
        return map
    }

    /**
     * Uses the same permission-1 gate and short-circuit as interrupt, sending a resume command.
     */
    @RequestMapping("/detail/resume")
    @ResponseBody
    @Throws(DataServerException::class)
    fun setActiveServiceDetailResume(
        @RequestParam sid: Short,
        @RequestParam session: Int,
        @RequestParam txid: Long,
        @RequestParam thread: Int,
        request: HttpServletRequest
    ): MutableMap<String?, Any?> {
        val loginUser = request.session.getAttribute("ariesuser") as LoginUser
        val map: MutableMap<String?, Any?> = HashMap<String?, Any?>()
        map.put(
            "result",
            loginUser.checkPermission(1) && activeService.resume(
                ActiveServiceService.ThreadControlData(sid, session, txid, thread),
                CommandCallTimeout()
            )
        )
        return map
    }

    /**
     * Unlike the Ajax detail, the permission flags travel inside the search data, so the service
     * decides which parameter values to include rather than this controller clearing them
     * afterward.
     */
    @RequestMapping(method = [RequestMethod.GET, RequestMethod.POST], value = ["/detail/activeProfile"])
    @ResponseBody
    @Throws(DataServerException::class)
    fun getActiveServiceDetailProfiles(
        @RequestParam sid: Short,
        @RequestParam session: Int,
        @RequestParam txid: Long,
        @RequestParam thread: Int,
        @RequestParam stime: Long,
        @RequestParam etime: Long,
        request: HttpServletRequest
    ): Map<String, Any> {
        val loginUser = request.session.getAttribute("ariesuser") as LoginUser
        val isInlineParams = loginUser.checkPermission(14)
        val isBoundParams = loginUser.checkPermission(5)

        return activeService.getActiveProfiles(
            ActiveServiceService.ActiveProfileSearchData(
                sid, session, txid, thread, stime, etime,
                isInlineParams, isBoundParams
            ), CommandCallTimeout()
        )
    }

    /**
     * Any range value missing from the request is saved as 0.
     */
    @RequestMapping(method = [RequestMethod.POST], value = ["/range/save"])
    @ResponseBody
    fun save(
        @RequestParam(defaultValue = "0") range1: Int,
        @RequestParam(defaultValue = "0") range2: Int,
        @RequestParam(defaultValue = "0") range3: Int
    ) {
        activeService.saveRange(range1, range2, range3)
    }

    @RequestMapping(params = ["format=json"], method = [RequestMethod.GET], value = ["/range/get"])
    @ResponseBody
    fun get(): Map<String, Int> {
        return activeService.getRange()
    }
}
