/*
 * Turns UI requests about event rules, event notifications and alarm settings into data-server
 * commands or local alarm-DAO calls. Rule methods put their fields into a TMAP, or marshal them
 * with ViewDataSerializer. They wrap that payload in a CommandRequest with code 621 and a
 * per-operation sub-code, send it to the domain named by sid with a 30000 timeout, and unwrap the
 * reply as a TABLE, a list, an ok flag or nothing. Event lists use code 510 and pass through
 * getEventList, which builds one map per row. getEventList0 then batches name and text lookups and
 * completes those rows in place. Notify options, notices and sound files go to a new
 * MngAlarmDaoImpl on each call, and the comparators at the end sort the resulting maps in
 * descending order.
 */
package com.aries.view.service.mng

import aries.core.EventLevelDef
import aries.core.MetricComparator
import aries.core.OTypeDef
import aries.def.ErrorTypeDef
import aries.def.MxDef
import aries.lang.BOOL
import aries.lang.BYTE
import aries.lang.INT
import aries.lang.INTS
import aries.lang.LONG
import aries.lang.LONG_STRING
import aries.lang.SHORT
import aries.lang.SHORTS
import aries.lang.TABLE
import aries.lang.TMAP
import aries.lang.TableHelper
import aries.lang.util.TypeConverter
import aries.net.CommandRequest
import aries.util.DateUtil
import com.aries.data.mng.MetricCompareEventRuleKey
import com.aries.data.mng.MetricEventRuleKey
import com.aries.data.mng.MetricValuePosition
import com.aries.data.viewdata.CommonMetricCompareEventRuleV2
import com.aries.data.viewdata.ViewDataSerializer
import com.aries.view.core.nio.CommandResponseUtil
import com.aries.view.core.nio.DataServerCommandCaller
import com.aries.view.core.nio.DataServerException
import com.aries.view.core.nio.DataServerServiceBySync
import com.aries.view.dao.file.MngAlarmDaoImpl
import com.aries.view.service.DomainService
import com.aries.view.service.perf.CommandCallTimeout
import com.aries.view.service.perf.TextDataService
import com.aries.view.util.I18nManager
import java.util.Date
import kotlin.math.max
import kotlin.math.min
import org.json.JSONException
import org.json.JSONObject
import org.springframework.stereotype.Service

/**
 * Holds no mutable state of its own. domainService is used by getEventList, while the agent,
 * business and text services are used only by getEventList0 to resolve names and texts.
 */
@Service
class EventRuleService (
        private val agentService: AgentService,
        private val businessService: BusinessService,
        private val textDataService: TextDataService,
        private val domainService: DomainService
) {

    /**
     * Asks the data server (sub-code 25) for the common rule of every error type that
     * ErrorTypeDef.names knows, and returns the reply table, or null when CommandResponseUtil
     * yields none.
     */
    @Throws(DataServerException::class)
    fun errorList(sid: Short): TABLE? {

        val tmpEventTypeList = ErrorTypeDef.names.keyArray()
        // SHORTS needs a ShortArray, so each key is copied over one by one and narrowed with
        // toShort.
        val eventTypeList = ShortArray(tmpEventTypeList.size)
        for (i in eventTypeList.indices) {
            eventTypeList[i] = tmpEventTypeList[i].toShort()
        }

        val commandRequest = commonErrorEventRuleListRequestOf(eventTypeList)

        return CommandResponseUtil.getDataAsTABLE(DataServerCommandCaller.call(sid, commandRequest, 30000))
    }

    /**
     * Every getX call on the JSONObject throws JSONException when its key is missing or has the
     * wrong type, so nothing is sent unless all nine fields are present. The rule is written
     * through setCommonErrorEventRule, and its reply is discarded.
     */
    @Throws(DataServerException::class, JSONException::class)
    fun errorSave(sid: Short, json: String) {
        val jsonObj = JSONObject(json)
        val errorType = jsonObj.getInt("errorType").toShort()
        val rule = BaseEventRule(
                jsonObj.getInt("eventLevel").toByte(),
                jsonObj.getBoolean("applied"),
                jsonObj.getInt("iconRecoveryTime")
        )

        val checkTimeRange = jsonObj.getInt("checkTimeRange")
        val minimumCount = jsonObj.getInt("minimumCount")

        val scriptRunEnabled = jsonObj.getBoolean("scriptRunEnabled")
        val scriptFilePath = jsonObj.getString("scriptFilePath")
        val customMessage = jsonObj.getString("customMessage")

        setCommonErrorEventRule(sid, errorType, NonComparingBaseEventRule(rule, checkTimeRange, minimumCount, scriptRunEnabled, scriptFilePath, customMessage))
    }

    /**
     * Lists the per-instance settings stored for one error type (sub-code 29).
     */
    @Throws(DataServerException::class)
    fun errorTargetList(sid: Short, errorType: Short): TABLE? {
        val commandRequest = individualErrorEventRuleListRequestOf(errorType)

        return CommandResponseUtil.getDataAsTABLE(DataServerCommandCaller.call(sid, commandRequest, 30000))
    }

    /**
     * Turns one error type on or off for a single instance (sub-code 27). The reply is ignored, so
     * only an exception reports a failure.
     */
    @Throws(DataServerException::class, JSONException::class)
    fun errorTargetSave(sid: Short, json: String) {
        val jsonObj = JSONObject(json)
        val instanceOid = jsonObj.getInt("instanceOid")
        val applied = jsonObj.getBoolean("applied")
        val errorType = jsonObj.getInt("errorType").toShort()

        val commandRequest = individualErrorEventSetRequestOf(errorType, instanceOid, applied)

        DataServerCommandCaller.call(sid, commandRequest, 30000)
    }

    /**
     * Removes the per-instance setting for one error type and instance (sub-code 28).
     */
    @Throws(DataServerException::class)
    fun errorTargetDelete(sid: Short, errorType: Short, instanceOid: Int) {
        val commandRequest = removeIndividualErrorEventRequestOf(errorType, instanceOid)

        DataServerCommandCaller.call(sid, commandRequest, 30000)
    }

    /**
     * Creates or updates a metric event rule with sub-code 2 and returns CommandResponseUtil.ok
     * for the reply. The TMAP key names form the contract with the server, so renaming one
     * silently drops that field.
     */
    @Throws(DataServerException::class, JSONException::class)
    fun metricSave(sid: Short, json: String): Boolean {
        val param = TMAP()
        val jsonObj = JSONObject(json)

        param.put("groupType", BYTE(jsonObj.getInt("groupType").toByte()))
        param.put("metricId", SHORT(jsonObj.getInt("metricId").toShort()))
        // The level passes through toByte before being widened to SHORT, so it stays within the
        // signed byte range: 2 stays 2, but 200 becomes -56.
        param.put("eventLevel", SHORT(jsonObj.getInt("eventLevel").toByte().toShort()))
        param.put("applied", BOOL(jsonObj.getBoolean("applied")))
        param.put("checkTimeRange", INT(jsonObj.getInt("checkTimeRange")))
        param.put("minimumCount", INT(jsonObj.getInt("minimumCount")))
        param.put("rule", TypeConverter.toSTRING(jsonObj.getString("rule")))
        param.put("iconRecoveryTime", INT(jsonObj.getInt("iconRecoveryTime")))
        param.put("scriptRunEnabled", BOOL(jsonObj.getBoolean("scriptRunEnabled")))
        param.put("scriptFilePathOrEmpty", LONG_STRING(jsonObj.getString("scriptFilePath")))
        param.put("customMessageOrEmpty", TypeConverter.toSTRING(jsonObj.getString("customMessage")))

        val commandRequest = CommandRequest(
                621.toShort(), 2.toByte(), param.toBytes()
        )
        return CommandResponseUtil.ok(DataServerCommandCaller.call(sid, commandRequest, 30000))
    }

    /**
     * Deletes the metric rule identified by group type, metric id and event level (sub-code 3).
     */
    @Throws(DataServerException::class)
    fun metricDelete(sid: Short, gtype: Byte, metricId: Short, eventLevel: Byte): Boolean {
        val param = TMAP()

        param.put("groupType", BYTE(gtype))
        param.put("metricId", SHORT(metricId))
        param.put("eventLevel", BYTE(eventLevel))

        val commandRequest = CommandRequest(
                621.toShort(), 3.toByte(), param.toBytes()
        )

        return CommandResponseUtil.ok(DataServerCommandCaller.call(sid, commandRequest, 30000))
    }

    /**
     * Lists the per-object targets of the metric rule that has the same three-part key (sub-code
     * 4).
     */
    @Throws(DataServerException::class)
    fun metricTargetList(sid: Short, gtype: Byte, metricId: Short, eventLevel: Byte): TABLE? {
        val param = TMAP()

        param.put("groupType", BYTE(gtype))
        param.put("metricId", SHORT(metricId))
        param.put("eventLevel", BYTE(eventLevel))

        val commandRequest = CommandRequest(
                621.toShort(), 4.toByte(), param.toBytes()
        )
        return CommandResponseUtil.getDataAsTABLE(DataServerCommandCaller.call(sid, commandRequest, 30000))
    }

    /**
     * Saves one object's override of a metric rule (sub-code 5). oid selects the object, and the
     * three key fields select the rule.
     */
    @Throws(DataServerException::class, JSONException::class)
    fun metricTargetSave(sid: Short, json: String): Boolean {
        val param = TMAP()
        val jsonObj = JSONObject(json)
        param.put("groupType", BYTE(jsonObj.getInt("groupType").toByte()))
        param.put("oid", INT(jsonObj.getInt("oid")))
        param.put("applied", BOOL(jsonObj.getBoolean("applied")))
        param.put("metricId", SHORT(jsonObj.getInt("metricId").toShort()))
        param.put("eventLevel", BYTE(jsonObj.getInt("eventLevel").toByte()))
        param.put("rule", TypeConverter.toSTRING(jsonObj.getString("rule")))
        param.put("scriptRunEnabled", BOOL(jsonObj.getBoolean("scriptRunEnabled")))
        param.put("scriptFilePathOrEmpty", LONG_STRING(jsonObj.getString("scriptFilePath")))

        val commandRequest = CommandRequest(
                621.toShort(), 5.toByte(), param.toBytes()
        )
        return CommandResponseUtil.ok(DataServerCommandCaller.call(sid, commandRequest, 30000))
    }

    /**
     * Removes one object's override, keyed by the rule's three fields plus oid (sub-code 6).
     */
    @Throws(DataServerException::class)
    fun metricTargetDelete(sid: Short, gtype: Byte, metricId: Short, eventLevel: Byte, oid: Int): Boolean {
        val param = TMAP()

        param.put("groupType", BYTE(gtype))
        param.put("metricId", SHORT(metricId))
        param.put("eventLevel", BYTE(eventLevel))
        param.put("oid", INT(oid))

        val commandRequest = CommandRequest(
                621.toShort(), 6.toByte(), param.toBytes()
        )

        return CommandResponseUtil.ok(DataServerCommandCaller.call(sid, commandRequest, 30000))
    }

    /**
     * Flattens each compare rule from commonCompareEventRulesOf into a map for the client. The
     * comparator and position are sent as enum ordinals, so reordering those enum constants
     * changes what the client receives. The filter keys carry the additional-comparing fields.
     */
    @Throws(DataServerException::class)
    fun intelliMetricsList(sid: Short, gtype: Byte): List<Map<String, Any>> {
        val result = ArrayList<Map<String, Any>>()
        val rules = commonCompareEventRulesOf(sid, gtype)

        for (rule in rules) {
            val r = HashMap<String, Any>()
            r["gtype"] = rule.groupType
            r["metricId"] = rule.metricId
            r["eventLevel"] = rule.eventLevel
            r["iconRecoveryTime"] = rule.iconRecoveryTime
            r["applied"] = rule.applied
            r["metricComparator"] = rule.metricComparator.ordinal
            r["metricPosition"] = rule.metricBeforePosition.ordinal
            r["basePercent"] = rule.basePercent

            r["filterApplied"] = rule.appliedAdditionalComparing
            r["filterMetricId"] = rule.metricIdForAdditionalComparing
            r["filterValue"] = rule.baseValueForAdditionalComparing
            result.add(r)
        }
        return result
    }

    /**
     * Takes the comparator and position as enum constant names. valueOf throws
     * IllegalArgumentException for an unknown name before anything is sent. The additional
     * comparator is always GREATER_THAN. Sub-code 34 is used, and the result is true for any
     * non-null reply, without consulting CommandResponseUtil.ok.
     */
    @Throws(DataServerException::class)
    fun intelliMetricsSave(sid: Short, gtype: Byte, metricId: Short, eventLevel: Byte, iconRecoveryTime: Int,
                           metricComparator: String, metricPosition: String, basePercent: Int, applied: Boolean, filterApplied: Boolean,
                           filterMetricId: Short, filterValue: Float): Boolean {
        val param = CommonMetricCompareEventRuleV2(gtype, metricId, eventLevel, iconRecoveryTime,
                MetricComparator.valueOf(metricComparator), MetricValuePosition.valueOf(metricPosition), basePercent, applied,
                filterMetricId, MetricComparator.GREATER_THAN, filterValue, filterApplied)


        val req = CommandRequest(
                621.toShort(),
                34.toByte(),
                ViewDataSerializer.marshall(param)
        )

        val res = DataServerCommandCaller.call(sid, req, 30000)

        return res != null
    }

    @Throws(DataServerException::class)
    fun intelliMetricsDelete(sid: Short, gtype: Byte, metricId: Short, eventLevel: Byte, metricComparator: String,
                             metricPosition: String, filterMetricId: Short): Boolean {

        // The key is rebuilt from the same fields that intelliMetricsSave stores, including the
        // fixed GREATER_THAN, so the server can match the stored rule (sub-code 35).
        val key = MetricEventRuleKey(gtype, metricId, eventLevel)

        val param = MetricCompareEventRuleKey(key, MetricComparator.valueOf(metricComparator),
                MetricValuePosition.valueOf(metricPosition), filterMetricId, MetricComparator.GREATER_THAN)

        val req = CommandRequest(621.toShort(),
                35.toByte(),
                ViewDataSerializer.marshall(param))
        val res = DataServerCommandCaller.call(sid, req, 30000)

        return res != null
    }

    /**
     * Reads maxCount and maxAge from the local notify options. The as Int casts throw if either is
     * missing or is not an Int. The rows are then fetched with code 510, sub-code 45.
     */
    @Throws(DataServerException::class)
    fun eventNotifyList(sid: Short): List<Map<String, Any>> {

        val info = getNotifyOptions()
        val maxCount = info["maxCount"] as Int
        val maxAge = info["maxAge"] as Int

        val param = TMAP()
        param.put("maxCount", INT(maxCount))
        // maxAge is kept in days
        param.put("maxAge", LONG(maxAge * 1000L * 60 * 60 * 24))

        val commandRequest = CommandRequest(510.toShort(), 45.toByte(), param.toBytes())
        val res = DataServerCommandCaller.call(sid, commandRequest, 30000)

        // Passing 0 and 0 as the time bounds makes getEventList derive the text-lookup range from
        // the rows themselves.
        return getEventList(sid, 0, 0, CommandResponseUtil.getDataAsTABLE(res))
    }

    /**
     * Makes one round trip per domain key. A DataServerException from any single domain aborts the
     * whole result. The merged rows are ordered newest first by "time".
     */
    @Deprecated("")
    @Throws(DataServerException::class)
    fun eventNotifyListAll(domains: Map<Short, String>): List<Map<String, Any>> {
        val notifyList = ArrayList<Map<String, Any>>()
        val keys = domains.keys

        for (key in keys) {
            notifyList.addAll(eventNotifyList(key))
        }
        notifyList.sortWith(NotifyByTimeDescending)

        return notifyList
    }

    /**
     * Sends the caller's snapshotId with sub-code 46. The reply TMAP carries a new "snapshotId"
     * and a "table" of events, and the table is turned into maps by getEventList.
     */
    @Throws(DataServerException::class)
    fun eventPushNotifyList(sid: Short, snapshotId: String): Map<String, Any> {

        val result = HashMap<String, Any>()

        val param = TMAP()
        param.put("snapshotId", TypeConverter.toSTRING(snapshotId))

        val commandRequest = CommandRequest(510.toShort(), 46.toByte(), param.toBytes())

        val tmpData = CommandResponseUtil.getDataAsTMAP(DataServerCommandCaller.call(sid, commandRequest, 30000))
        val string = TypeConverter.toSTRING(tmpData, "snapshotId")

        (result as MutableMap<String, Any?>)["snapshotId"] = string?.value
        result["list"] = getEventList(sid, 0, 0, TypeConverter.toTABLE(tmpData, "table"))

        return result
    }

    /**
     * Builds one map per table row, in table order. Alongside, it fills parallel arrays indexed by
     * that same row number, which getEventList0 reads by list position. When both stime and etime
     * are 0, the range passed on is the minimum and maximum row time. For example, rows at 1000
     * and 3000 give start 1000 and end 3000.
     */
    @Throws(DataServerException::class)
    fun getEventList(sid: Short, stime: Long, etime: Long, table: TABLE?): List<Map<String, Any>> {

        val list = ArrayList<HashMap<String, Any>>()

        // A null or empty table returns an empty list with no server or domain lookup.
        if (table == null || table.size() == 0) return list

        val isNoTime = (stime == 0L && etime == 0L)

        val helper = TableHelper(table)
        val messages = arrayOfNulls<String>(table.size())
        val values = arrayOfNulls<String>(table.size())
        val serviceHashes = IntArray(table.size())
        val messageHashes = IntArray(table.size())

        // Sets collect each agent or business oid once, so getEventList0 looks each name up only
        // once.
        val agentNames = HashSet<Int>()
        val bizNames = HashSet<Int>()

        val server = domainService[sid]
        val domainName = server.shortName

        var startTime = stime
        var endTime = etime

        for (i in 0 until helper.size()) {
            val oid = helper.intValue(i, "oid")
            val otype = helper.byteValue(i, "otype")
            val time = helper.longValue(i, "time")

            if (isNoTime) {
                // The first row replaces the 0 start with the current time so that min can take
                // over. Later rows keep the running minimum, and endTime keeps the running maximum
                // starting from 0.
                startTime = if (startTime == 0L) {
                    System.currentTimeMillis()
                } else {
                    startTime
                }
                startTime = min(startTime, time)

                endTime = max(endTime, time)
            }

            val iconType = setIconTypeWithNames(otype, oid, agentNames, bizNames)
            val tmpMsg = helper.stringValue(i, "message")
            val tmpVal = helper.doubleValue(i, "value")

            // A leading space is added and newlines are stripped, so "a\nb" becomes " ab". A null
            // message becomes "".
            messages[i] = if (tmpMsg != null) {
                " $tmpMsg".replace("\n".toRegex(), "")
            } else {
                ""
            }

            // Only positive values are shown: 3.14159 gives " value=3.14", while 0 or a negative
            // gives "". String.format uses the default locale, so the decimal separator can
            // differ.
            values[i] = if (tmpVal > 0) {
                " value=" + String.format("%.2f", tmpVal)
            } else {
                ""
            }

            // The hashes are resolved in bulk later, at the same index i as the row added below.
            serviceHashes[i] = helper.intValue(i, "relevantServiceNameHash")
            messageHashes[i] = helper.intValue(i, "detailMessageHash")

            list.add(getEvent(helper, i, otype, iconType, tmpVal, tmpMsg, sid, domainName, time, oid))
        }

        // This must follow the loop, because it needs the complete oid sets, hash arrays and text
        // arrays.
        getEventList0(list, agentNames, bizNames, sid, startTime, endTime, serviceHashes, messageHashes, messages, values, domainName)

        return list
    }

    /**
     * Returns "domain" for otype 1 with oid 0, "instance" for otype 1 with any other oid, and
     * "business" for every other otype. Only the instance and business cases record their oid for
     * name lookup.
     */
    private fun setIconTypeWithNames(otype: Byte, oid: Int, agentNames: MutableSet<Int>, bizNames: MutableSet<Int>): String {
        val iconType: String

        if (otype.toInt() == 1) {
            if (oid == 0) {
                iconType = "domain"
            } else {
                iconType = "instance"
                agentNames.add(oid)
            }
        } else {
            iconType = "business"
            bizNames.add(oid)
        }
        return iconType
    }

    /**
     * Rows whose mxid is 0 get the name of their errorType. Every other row gets the localized
     * label ui.label.metricsEvent.
     */
    private fun getErrorTypeName(helper: TableHelper, i: Int, mxid: Short): String {

        var errorTypeName = I18nManager.get("ui.label.metricsEvent")
        if (mxid.toInt() == 0) {
            errorTypeName = ErrorTypeDef.names.getName(helper.shortValue(i, "errorType"))
        }
        return errorTypeName
    }

    /**
     * A row with mxid 0 is an error event, whose subject is the error type name and whose mxidName
     * is "". Any other row is a metric event, whose subject is "ui.mx." followed by the MxDef
     * name.
     */
    private fun getEvent(helper: TableHelper, i: Int, otype: Byte, iconType: String, tmpVal: Double,
                         tmpMsg: String?, sid: Short, domainName: String, time: Long, oid: Int): HashMap<String, Any> {
        val mxid = helper.shortValue(i, "mxid")
        val mxidName = if (mxid.toInt() == 0) {
            ""
        } else {
            MxDef.names.getName(mxid)
        }
        val errorTypeName = getErrorTypeName(helper, i, mxid)

        val subject = if (mxid.toInt() == 0) {
            errorTypeName
        } else {
            "ui.mx." + mxidName
        }
        val map = HashMap<String, Any>()

        map["sid"] = sid
        map["domainName"] = domainName
        map["time"] = time
        map["timeStr"] = DateUtil.getTimestampString(time)
        map["oid"] = oid
        map["errorTypeName"] = errorTypeName
        map["mxidName"] = mxidName
        map["eventLevel"] = helper.byteValue(i, "eventLevel")
        map["eventLevelName"] = EventLevelDef.names.getName(helper.byteValue(i, "eventLevel"))
        map["otype"] = otype
        map["otypeName"] = OTypeDef.names.getName(otype)
        map["iconType"] = iconType
        // relevantTxId is stored as a string, which keeps all 64 bits for JSON readers that parse
        // numbers as doubles.
        map["relevantTxId"] = "" + helper.longValue(i, "relevantTxId")
        map["value"] = tmpVal
        map["subject"] = subject
        map["sendAlert"] = helper.boolValue(i, "sendAlert")
        map["sendExternalNotification"] = helper.boolValue(i, "sendExternalNotification")
        map["message"] = tmpMsg ?: ""
        // This placeholder is overwritten by getEventList0 once the detail-message texts are
        // fetched.
        map["detailMessage"] = ""
        map["customMessage"] = helper.stringValue(i, "customMessageOrEmpty")

        return map
    }

    /**
     * Completes each row in place. It copies the oid sets into arrays and makes four remote
     * lookups, each with a new CommandCallTimeout: agent names, business names, and texts of type
     * 4 for service hashes and type 3 for message hashes, all within stime to etime. It then uses
     * index i to pair each row with its hash and text arrays.
     */
    @Throws(DataServerException::class)
    private fun getEventList0(list: List<HashMap<String, Any>>, agentNames: Set<Int>, bizNames: Set<Int>, sid: Short,
                              stime: Long, etime: Long, serviceHashes: IntArray, messageHashes: IntArray, messages: Array<String?>, values: Array<String?>, domainName: String) {

        val agentOids = IntArray(agentNames.size)
        val bizOids = IntArray(bizNames.size)

        // oidNum is the next free slot in the array being filled. It is reset between the agent
        // copy and the business copy.
        var oidNum = 0

        for (oid in agentNames) {
            agentOids[oidNum] = oid
            oidNum++
        }

        oidNum = 0

        for (oid in bizNames) {
            bizOids[oidNum] = oid
            oidNum++
        }

        val agentShortNames = agentService.getShortNames(sid, INTS(agentOids), CommandCallTimeout())
        val bizShortNames = businessService.getShortNames(sid, INTS(bizOids), CommandCallTimeout())

        val serviceHashNames = textDataService.getTexts(sid, stime, etime, serviceHashes, 4.toByte(), CommandCallTimeout())
        val messageHashNames = textDataService.getTexts(sid, stime, etime, messageHashes, 3.toByte(), CommandCallTimeout())

        val size = list.size
        for (i in 0 until size) {
            val row = list[i]
            val otype = row["otype"] as Byte
            val oid = row["oid"] as Int
            // The text maps are keyed by the INT wrapper, so each lookup wraps the hash. A hash
            // with no text yields null and falls back to "".
            val serviceName = serviceHashNames[INT(serviceHashes[i])]
            val message = messageHashNames[INT(messageHashes[i])]

            val tmpServiceName = serviceName as LONG_STRING?
            val tmpMessage = message as LONG_STRING?

            row.putAll(getEventText(
                    if (tmpServiceName != null) tmpServiceName.value else "",
                    messages[i],
                    values[i]
            ))

            row["detailMessage"] = tmpMessage?.value ?: ""

            // Only otype 1 and otype 2 rows get a "name". Domain-level rows (oid 0) use the
            // domain's short name instead of a lookup.
            if (otype.toInt() == 1) {
                row["name"] = if (oid != 0) {
                    agentShortNames[oid] as String
                } else {
                    domainName
                }
            } else if (otype.toInt() == 2) {
                row["name"] = bizShortNames[oid] as String
            }
        }
    }

    /**
     * The returned map must hold Int values under "maxCount" and "maxAge", because eventNotifyList
     * casts them.
     */
    fun getNotifyOptions(): Map<String, Any> {
        val mngAlarmDao = MngAlarmDaoImpl()

        return mngAlarmDao.get()
    }

    /**
     * Passes all fourteen settings to the DAO in the same order.
     */
    fun saveNotifyOptions(
            normalStatus: Boolean, warningStatus: Boolean, fatalStatus: Boolean, normalTimeout: Int,
            warningTimeout: Int, fatalTimeout: Int, maxCount: Int, maxAge: Int,
            isPush: Boolean, isSystemPush: Boolean, normalSound: Int, warningSound: Int, fatalSound: Int, soundLoop: Boolean) {

        val mngAlarmDao = MngAlarmDaoImpl()

        mngAlarmDao.save(
                normalStatus, warningStatus, fatalStatus, normalTimeout,
                warningTimeout, fatalTimeout, maxCount, maxAge,
                isPush, isSystemPush, normalSound, warningSound, fatalSound, soundLoop)
    }

    fun addNotice(startTime: Long, endTime: Long, enable: Boolean, subject: String) {
        val mngAlarmDao = MngAlarmDaoImpl()
        mngAlarmDao.writeNotice(startTime, endTime, enable, subject)
    }

    fun removeNotice(key: Long) {
        val mngAlarmDao = MngAlarmDaoImpl()
        mngAlarmDao.removeNotice(key)
    }

    /**
     * The notice is deleted first and then written anew from the given fields. An exception in
     * addNotice therefore leaves the old notice removed.
     */
    fun updateNotice(key: Long, startTime: Long, endTime: Long, enable: Boolean, subject: String) {
        removeNotice(key)
        addNotice(startTime, endTime, enable, subject)
    }

    /**
     * Parses each DAO value through toString, so times work whether stored as numbers or strings.
     * "enable" is true only when it reads "1". "subject" is copied unchanged and may be null. The
     * result is sorted by latest endTime first.
     */
    fun getNoticeList(): List<Map<String, Any>> {

        val mngAlarmDao = MngAlarmDaoImpl()
        val list = mngAlarmDao.listNotice() as List<Map<String, Any>>

        val newList = ArrayList<Map<String, Any>>()

        for (old in list) {
            val newMap = HashMap<String, Any>()
            newMap["startTime"] = old["startTime"].toString().toLong()
            newMap["endTime"] = old["endTime"].toString().toLong()
            newMap["writeTime"] = old["writeTime"].toString().toLong()
            newMap["enable"] = old["enable"].toString() == "1"
            (newMap as MutableMap<String, Any?>)["subject"] = old["subject"]
            newList.add(newMap)
        }
        newList.sortWith(NoticeByEndTimeDescending)

        return newList
    }

    /**
     * Keeps enabled notices whose window contains the current time, inclusive at both ends:
     * startTime <= now <= endTime. The clock is read again for each row.
     */
    fun getActiveNoticeList(): ArrayList<Map<String, Any>> {

        val activeList = ArrayList<Map<String, Any>>()
        val list = this.getNoticeList()

        for (row in list) {
            val enable = row["enable"] as Boolean
            val stime = row["startTime"] as Long
            val etime = row["endTime"] as Long
            val time = Date().time

            if (stime > time || etime < time || !enable) {
                continue
            }
            activeList.add(row)
        }
        return activeList
    }

    /**
     * Requests a snapshot id with an empty payload (code 510, sub-code 43). When no string comes
     * back, it falls back to the current millis plus ":0", for example "12345:0".
     */
    @Throws(DataServerException::class)
    fun getEventListSnapshotId(sid: Short): String {
        val commandRequest = CommandRequest(510.toShort(), 43.toByte(), ByteArray(0))

        val snapshotId = CommandResponseUtil.getDataAsString(DataServerCommandCaller.call(sid, commandRequest, 30000))

        return snapshotId ?: System.currentTimeMillis().toString() + ":0"
    }

    fun addSoundFile(name: String, data: ByteArray) {
        val mngAlarmDao = MngAlarmDaoImpl()
        mngAlarmDao.writeSound(name, data)
    }

    fun removeSoundFile(key: Long) {
        val mngAlarmDao = MngAlarmDaoImpl()
        mngAlarmDao.removeSound(key)
    }

    /**
     * Sorts the DAO's list in place by descending "key" before returning it.
     */
    fun getSoundFiles(): List<Map<String, Any>> {

        val mngAlarmDao = MngAlarmDaoImpl()
        val list = mngAlarmDao.listSound()
        list.sortWith(SoundFileByKeyDescending)

        return list
    }

    /**
     * Request builders and lookups that need no injected service, so they can be called without an
     * instance.
     */
    companion object {

        fun individualErrorEventRuleListRequestOf(errorType: Short): CommandRequest {
            val param = TMAP()

            param.put("errorType", SHORT(errorType))

            return CommandRequest(
                    621.toShort(),
                    29.toByte(),
                    param.toBytes()
            )
        }

        fun commonErrorEventRuleListRequestOf(eventTypeList: ShortArray): CommandRequest {
            val param = TMAP()

            param.put("errorTypes", SHORTS(eventTypeList))

            return CommandRequest(
                    621.toShort(),
                    25.toByte(),
                    param.toBytes()
            )
        }

        fun individualErrorEventSetRequestOf(errorType: Short, instanceOid: Int, applied: Boolean): CommandRequest {
            val param = TMAP()

            param.put("instanceOid", INT(instanceOid))
            param.put("applied", BOOL(applied))
            param.put("errorType", SHORT(errorType))

            return CommandRequest(
                    621.toShort(),
                    27.toByte(),
                    param.toBytes()
            )
        }

        fun removeIndividualErrorEventRequestOf(errorType: Short, instanceOid: Int): CommandRequest {
            val param = TMAP()

            param.put("instanceOid", INT(instanceOid))
            param.put("errorType", SHORT(errorType))

            return CommandRequest(
                    621.toShort(),
                    28.toByte(),
                    param.toBytes()
            )
        }

        /**
         * Sends sub-code 26 through DataServerServiceBySync rather than DataServerCommandCaller.
         * The reply is not returned.
         */
        fun setCommonErrorEventRule(domain: Short, type: Short, rule: NonComparingBaseEventRule) {

            val param = TMAP()
            param.put("errorType", SHORT(type))
            param.put("eventLevel", BYTE(rule.base.level))
            param.put("applied", BOOL(rule.base.applied))
            param.put("checkTimeRange", INT(rule.checkTimeRange))
            param.put("minimumCount", INT(rule.minimumCount))
            param.put("iconRecoveryTime", INT(rule.base.iconRecoveryTime))
            param.put("scriptRunEnabled", BOOL(rule.scriptRunEnabled))
            param.put("scriptFilePathOrEmpty", LONG_STRING(rule.scriptFilePathOrEmpty))
            param.put("customMessageOrEmpty", LONG_STRING(rule.customMessageOrEmpty))


            DataServerServiceBySync.call(
                    domain,
                    CommandRequest(621.toShort(),
                            26.toByte(),
                            param.toBytes()), 30000)
        }

        /**
         * The payload is the marshalled group-type byte, and the reply bytes are unmarshalled and
         * cast to a list without a check. A wrong element type surfaces only when a rule is read,
         * as in intelliMetricsList.
         */
        fun commonCompareEventRulesOf(sid: Short, gtype: Byte): List<CommonMetricCompareEventRuleV2> {

            val req = CommandRequest(621.toShort(), 33.toByte(), ViewDataSerializer.marshall(gtype))

            val res = DataServerCommandCaller.call(sid, req, 30000)

            val o = ViewDataSerializer.unmarshall<Any>(CommandResponseUtil.getDataAsBytes(res))

            return o as List<CommonMetricCompareEventRuleV2>
        }

        /**
         * Lists the metric rules for one group type (sub-code 1).
         */
        @Throws(DataServerException::class)
        fun metricList(sid: Short, gtype: Byte): TABLE? {
            val param = TMAP()

            param.put("groupType", BYTE(gtype))

            val commandRequest = CommandRequest(
                    621.toShort(), 1.toByte(), param.toBytes()
            )
            return CommandResponseUtil.getDataAsTABLE(DataServerCommandCaller.call(sid, commandRequest, 30000))
        }

        /**
         * Builds the short "detail" line plus the full "serviceName". message must be non-null, or
         * the !! throws. Texts longer than 30 characters keep 29 characters plus "...", so a
         * 40-character message shows as 32. A null value appends "null", and a non-null service
         * name, even "", adds a space and its shortened form.
         */
        @JvmStatic
        fun getEventText(serviceName: String?, message: String?, value: String?): Map<String, Any> {

            val maxLength = 30

            val map = HashMap<String, Any>()
            val simpleMessage: String = if (message!!.length > maxLength) {
                message.substring(0, maxLength - 1) + "..."
            } else {
                message
            }

            var detail = simpleMessage + value
            if (serviceName != null) {
                val serviceSimpleName: String = if (serviceName.length > maxLength) {
                    serviceName.substring(0, maxLength - 1) + "..."
                } else {
                    serviceName
                }

                detail += " $serviceSimpleName"
            }

            map["serviceName"] = serviceName ?: ""
            map["detail"] = detail

            return map
        }
    }
}

/**
 * 通知の降順ソート用のComparatorです。
 *
 */
internal object NotifyByTimeDescending : java.util.Comparator<Map<String, Any?>> {
    /**
     * Orders rows newest first by their Long "time". A missing or non-Long value throws
     * ClassCastException or NullPointerException.
     */
    override fun compare(row1: Map<String, Any?>, row2: Map<String, Any?>): Int {
        val wt1 = row1["time"] as Long
        val wt2 = row2["time"] as Long
        return wt2.compareTo(wt1)
    }
}

/**
 * お知らせの降順ソート用のComparatorです。
 *
 */
internal object NoticeByEndTimeDescending : java.util.Comparator<Map<String, Any?>> {
    /**
     * Orders notices by descending Long "endTime", which getNoticeList always sets as a Long.
     */
    override fun compare(row1: Map<String, Any?>, row2: Map<String, Any?>): Int {
        val key1 = row1["endTime"] as Long
        val key2 = row2["endTime"] as Long
        return key2.compareTo(key1)
    }
}

/**
 * 音声ファイルのデータの降順ソート用：
 */
internal object SoundFileByKeyDescending : java.util.Comparator<MutableMap<String, Any?>> {
    /**
     * Orders sound-file rows by descending "key", which must be an Int here.
     */
    override fun compare(row1: MutableMap<String, Any?>, row2: MutableMap<String, Any?>): Int {
        val key1 = row1["key"] as Int
        val key2 = row2["key"] as Int
        return key2.compareTo(key1)
    }
}
