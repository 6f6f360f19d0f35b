/*
 * Persists the settings that decide which events are sent out and over which channel, as
 * serialized TMAP rows in two property stores. Global settings live under fixed keys in one store:
 * the per-level switch and the two quiet-time windows. Per-target adapter rules live in the other
 * store under ids supplied by callers. Every setter builds a fresh TMAP and overwrites the whole
 * row, and every getter decodes the row from offset 0 and copies its fields into a plain map,
 * filling in defaults for missing rows or fields.
 */
package com.aries.view.dao

import aries.lang.BOOL
import aries.lang.TMAP
import aries.lang.TYPE
import aries.lang.TypeUtil
import aries.lang.util.TypeConverter
import com.aries.data.db.PropertyDB
import com.aries.view.db.DomainScopePropertyDB
import org.springframework.stereotype.Repository
import java.util.Collections
import java.util.HashMap

/**
 * Spring repository whose only state is the two store handles. Every read goes to the store again,
 * so a value written by one method is seen by the next call with no cache in between.
 */
@Repository
class EventExternalPushDao {
    /**
     * Holds at most three rows, under the keys globalActiveRule, ignoreTimeOnce and
     * ignoreTimeEveryDay below. Both stores are obtained with the same first argument and differ
     * only by name.
     */
    private val globalRuleDB: PropertyDB = DomainScopePropertyDB.getInstance(0.toShort(), "mng_event_external_global_rule")
    /**
     * Holds one rule row per id passed to putRuleOnEventAdapterAndSMTP. Its key set drives the two
     * bulk getters.
     */
    private val eachRuleDB: PropertyDB = DomainScopePropertyDB.getInstance(0.toShort(), "mng_event_external_each_rule")
    /**
     * Row keys inside globalRuleDB. A setter and its getter must use the same field, or the read
     * returns the default or null as if nothing was stored.
     */
    private val globalActiveRule = "globalActiveRule"
    private val ignoreTimeOnce = "ignoreTimeOnce"
    private val ignoreTimeEveryDay = "ignoreTimeEveryDay"

    /**
     * Event levels of the global switch. The lower-cased names are the field names both in the
     * stored row and in the returned map.
     */
    enum class RULE {
        ALL, NORMAL, WARNING, FATAL;

        /**
         * Produces the map key; for example, WARNING becomes "warning".
         */
        fun toLower(): String {
            return name.toLowerCase()
        }
    }

    /**
     * Fallback values returned when nothing has been saved yet.
     */
    class Default {
        companion object {
            /**
             * Built once, when the companion is initialised. all, warning and fatal are switched
             * on and normal is off.
             */
            val GLOBAL_ACTIVE_RULE: Map<String, Boolean> = createGlobalActiveRule()

            private fun createGlobalActiveRule(): Map<String, Boolean> {
                val map: MutableMap<String, Boolean> = HashMap()
                map[RULE.ALL.toLower()] = true
                map[RULE.NORMAL.toLower()] = false
                map[RULE.WARNING.toLower()] = true
                map[RULE.FATAL.toLower()] = true
                // Wrapped read-only, so this shared instance cannot be changed through the map
                // that getGlobalActiveRule hands out. A put on it throws
                // UnsupportedOperationException.
                return Collections.unmodifiableMap(map)
            }
        }
    }

    /**
     * Saves all four switches as one row, and each call replaces the earlier row as a whole. To
     * change a single level, a caller must pass the current values of the other three.
     */
    fun setGlobalActiveRule(isAll: Boolean, isNormal: Boolean, isWarning: Boolean, isFatal: Boolean) {
        val row: TMAP = TMAP().apply {
            put(RULE.ALL.toLower(), BOOL(isAll) as TYPE)
            put(RULE.NORMAL.toLower(), BOOL(isNormal) as TYPE)
            put(RULE.WARNING.toLower(), BOOL(isWarning) as TYPE)
            put(RULE.FATAL.toLower(), BOOL(isFatal) as TYPE)
        }

        // Stored in serialized form; getGlobalActiveRule decodes it from offset 0.
        globalRuleDB.put(globalActiveRule, row.toBytes())
    }

    /**
     * Returns the four switches keyed by lower-case level name. With no stored row it returns the
     * read-only default map; otherwise it returns a new mutable HashMap. Callers therefore cannot
     * count on being able to modify the result.
     */
    fun getGlobalActiveRule(): Map<String, Boolean> {
        val bs = globalRuleDB.get(globalActiveRule) ?: return Default.GLOBAL_ACTIVE_RULE
        val bytes = bs
        val map: MutableMap<String, Boolean> = HashMap()
        // The cast assumes the bytes hold a TMAP as written by setGlobalActiveRule; anything else
        // fails with ClassCastException.
        val row: TMAP = TypeUtil.next(bytes, 0) as TMAP

        // Reads each level under the same key that setGlobalActiveRule wrote it under.
        map[RULE.ALL.toLower()] = row.boolValue(RULE.ALL.toLower())
        map[RULE.NORMAL.toLower()] = row.boolValue(RULE.NORMAL.toLower())
        map[RULE.WARNING.toLower()] = row.boolValue(RULE.WARNING.toLower())
        map[RULE.FATAL.toLower()] = row.boolValue(RULE.FATAL.toLower())
        return map
    }

    /**
     * Field names of a per-id rule row. The same strings are the keys of the maps the getters
     * return, so renaming one changes both the storage format and what callers read.
     */
    enum class EventAdapterAttribute(val attribute: String) {
        TYPE("type"),
        IS_ACTIVE("isActive"),
        ACCESSIBLE_DOMAIN_IDS("accessibleDomainIds"),
        SENDER_NAME("senderName"),
        RECEIVERS("receivers"),
        SUBJECT_FORMAT("subjectFormat"),
        CONTENTS_FORMAT("contentsFormat"),
        CONTENTS_TYPE("contentsType"),
    }
    
    /**
     * Writes the rule for one id. type, isActive and accessibleDomainIds are always stored; each
     * nullable argument is stored only when it is non-null. The row replaces any earlier one, so
     * passing null for a field that was set before drops it. On the next read, sender and
     * receivers are then absent, while subject, contents and contents type fall back to the
     * built-in defaults.
     */
    fun putRuleOnEventAdapterAndSMTP(id: String, type: Byte, isActive: Boolean, accessibleDomainIds: ShortArray, nullOrSenderName: String?, nullOrReceiverArray: Array<String>?, nullOrSubjectFormat: String?, nullOrContentsFormat: String?, nullOrContentsType: String?) {
        val row = TMAP().apply {
            put(EventAdapterAttribute.TYPE.attribute, TypeConverter.toBYTE(type) as TYPE)
            put(EventAdapterAttribute.IS_ACTIVE.attribute, TypeConverter.toBOOL(isActive) as TYPE)
            put(EventAdapterAttribute.ACCESSIBLE_DOMAIN_IDS.attribute, TypeConverter.toSHORTS(accessibleDomainIds) as TYPE)
            // The optional text fields use the long-string encodings, which match the
            // getLongString and getLongStrings reads in the getter.
            nullOrSenderName?.let { put(EventAdapterAttribute.SENDER_NAME.attribute, TypeConverter.toLONG_STRING(it) as TYPE) }
            nullOrReceiverArray?.let { put(EventAdapterAttribute.RECEIVERS.attribute, TypeConverter.toLONG_STRINGS(it) as TYPE) }
            nullOrSubjectFormat?.let { put(EventAdapterAttribute.SUBJECT_FORMAT.attribute, TypeConverter.toLONG_STRING(it) as TYPE) }
            nullOrContentsFormat?.let { put(EventAdapterAttribute.CONTENTS_FORMAT.attribute, TypeConverter.toLONG_STRING(it) as TYPE) }
            nullOrContentsType?.let { put(EventAdapterAttribute.CONTENTS_TYPE.attribute, TypeConverter.toLONG_STRING(it) as TYPE) }
        }

        // Keyed by the caller's id, so writing the same id twice keeps only the last rule.
        eachRuleDB.put(id, row.toBytes())
    }

    /**
     * Returns the rule for id as a map keyed by EventAdapterAttribute names. Despite the name,
     * every path returns a map. With no stored row it is a built-in default; otherwise it is the
     * decoded row, with defaults for missing template fields.
     */
    fun getRuleOnEventAdapterAndSMTPOrNull(id: String): Map<String, Any>? {
        // Allocated up front because the no-row branch fills and returns this same map.
        val map = HashMap<String, Any>()

        // The default has only type, isActive and the three template fields. It has no
        // accessibleDomainIds, senderName or receivers, so callers must tolerate those keys being
        // absent.
        val bs = eachRuleDB.get(id) ?: return map.apply {
            // no stored rule: an active SMTP rule with the default templates
            put(EventAdapterAttribute.TYPE.attribute, 2.toByte())
            put(EventAdapterAttribute.IS_ACTIVE.attribute, true)
            // The %-prefixed words are placeholders inside the template text, which is returned as
            // is; nothing in this class substitutes them. The same text is the fallback further
            // down for stored rows without a subject format, so both copies must change together.
            put(EventAdapterAttribute.SUBJECT_FORMAT.attribute, "%productName EVENT [%eventLevel, %domainName, %targetName] %errorTypeName")
            // HTML body template with one labelled row per placeholder. It is repeated verbatim
            // below for stored rows without a contents format. The two copies must stay identical
            // so that a missing row and a row without this field read the same.
            put(EventAdapterAttribute.CONTENTS_FORMAT.attribute, "<div style='font-family: arial; background-color: #f5f5f5; padding: 26px 26px 46px 26px;'>\n" +
                    "    <div style='border-radius: 4px; border: 1px solid #dbdbdb;'>\n" +
                    "        <div style='padding: 20px; border-bottom: 1px solid #e8e8e8; background-color: #fafafa; border-top-left-radius: 4px; border-top-right-radius: 4px;'>\n" +
                    "            <div style='font-size: 16px; font-weight: bold; color: #333;'>%subject</div>\n" +
                    "            <div style='font-size: 12px; color: #666;'>%deliveryTime</div>\n" +
                    "        </div>\n" +
                    "        <div style='padding: 30px 40px 1px 40px; background-color: #fff; border-bottom-left-radius: 4px; border-bottom-right-radius: 4px;'>\n" +
                    "            <div style='font-size: 12px; color: #333; border-top: 1px solid #e8e8e8; padding: 5px 0px; clear: both; height: 13px;'>\n" +
                    "                <div style='position: relative; float: left; box-sizing: border-box; width: 200px; font-weight: bold;'>Domain ID</div>\n" +
                    "                <div style='position: relative; float: left; box-sizing: border-box;'>%domainId</div>\n" +
                    "            </div>\n" +
                    "            <div style='font-size: 12px; color: #333; border-top: 1px solid #e8e8e8; padding: 5px 0px; clear: both; height: 13px;'>\n" +
                    "                <div style='position: relative; float: left; box-sizing: border-box; width: 200px; font-weight: bold;'>Domain Name</div>\n" +
                    "                <div style='position: relative; float: left; box-sizing: border-box;'>%domainName</div>\n" +
                    "            </div>\n" +
                    "            <div style='font-size: 12px; color: #333; border-top: 1px solid #e8e8e8; padding: 5px 0px; clear: both; height: 13px;'>\n" +
                    "                <div style='position: relative; float: left; box-sizing: border-box; width: 200px; font-weight: bold;'>Instance ID</div>\n" +
                    "                <div style='position: relative; float: left; box-sizing: border-box;'>%instanceId</div>\n" +
                    "            </div>\n" +
                    "            <div style='font-size: 12px; color: #333; border-top: 1px solid #e8e8e8; padding: 5px 0px; clear: both; height: 13px;'>\n" +
                    "                <div style='position: relative; float: left; box-sizing: border-box; width: 200px; font-weight: bold;'>Instance Name</div>\n" +
                    "                <div style='position: relative; float: left; box-sizing: border-box;'>%instanceName</div>\n" +
                    "            </div>\n" +
                    "            <div style='font-size: 12px; color: #333; border-top: 1px solid #e8e8e8; padding: 5px 0px; clear: both; height: 13px;'>\n" +
                    "                <div style='position: relative; float: left; box-sizing: border-box; width: 200px; font-weight: bold;'>Business Name</div>\n" +
                    "                <div style='position: relative; float: left; box-sizing: border-box;'>%businessName</div>\n" +
                    "            </div>\n" +
                    "            <div style='font-size: 12px; color: #333; border-top: 1px solid #e8e8e8; padding: 5px 0px; clear: both; height: 13px;'>\n" +
                    "                <div style='position: relative; float: left; box-sizing: border-box; width: 200px; font-weight: bold;'>Value</div>\n" +
                    "                <div style='position: relative; float: left; box-sizing: border-box;'>%value</div>\n" +
                    "            </div>\n" +
                    "            <div style='font-size: 12px; color: #333; border-top: 1px solid #e8e8e8; padding: 5px 0px; clear: both; height: 13px;'>\n" +
                    "                <div style='position: relative; float: left; box-sizing: border-box; width: 200px; font-weight: bold;'>Time</div>\n" +
                    "                <div style='position: relative; float: left; box-sizing: border-box;'>%time</div>\n" +
                    "            </div>\n" +
                    "            <div style='font-size: 12px; color: #333; border-top: 1px solid #e8e8e8; padding: 5px 0px; clear: both; height: 13px;'>\n" +
                    "                <div style='position: relative; float: left; box-sizing: border-box; width: 200px; font-weight: bold;'>Metrics Name</div>\n" +
                    "                <div style='position: relative; float: left; box-sizing: border-box;'>%metricsName</div>\n" +
                    "            </div>\n" +
                    "            <div style='font-size: 12px; color: #333; border-top: 1px solid #e8e8e8; padding: 5px 0px; clear: both; height: 13px;'>\n" +
                    "                <div style='position: relative; float: left; box-sizing: border-box; width: 200px; font-weight: bold;'>Error Type</div>\n" +
                    "                <div style='position: relative; float: left; box-sizing: border-box;'>%errorType</div>\n" +
                    "            </div>\n" +
                    "            <div style='font-size: 12px; color: #333; border-top: 1px solid #e8e8e8; padding: 5px 0px; clear: both; height: 13px;'>\n" +
                    "                <div style='position: relative; float: left; box-sizing: border-box; width: 200px; font-weight: bold;'>Event Level</div>\n" +
                    "                <div style='position: relative; float: left; box-sizing: border-box;'>%eventLevel</div>\n" +
                    "            </div>\n" +
                    "            <div style='font-size: 12px; color: #333; border-top: 1px solid #e8e8e8; padding: 5px 0px; clear: both; height: 13px;'>\n" +
                    "                <div style='position: relative; float: left; box-sizing: border-box; width: 200px; font-weight: bold;'>OType</div>\n" +
                    "                <div style='position: relative; float: left; box-sizing: border-box;'>%otype</div>\n" +
                    "            </div>\n" +
                    "            <div style='font-size: 12px; color: #333; border-top: 1px solid #e8e8e8; padding: 5px 0px; clear: both; height: 13px;'>\n" +
                    "                <div style='position: relative; float: left; box-sizing: border-box; width: 200px; font-weight: bold;'>Service Name</div>\n" +
                    "                <div style='position: relative; float: left; box-sizing: border-box;'>%serviceName</div>\n" +
                    "            </div>\n" +
                    "            <div style='font-size: 12px; color: #333; border-top: 1px solid #e8e8e8; padding: 5px 0px; clear: both; height: 13px;'>\n" +
                    "                <div style='position: relative; float: left; box-sizing: border-box; width: 200px; font-weight: bold;'>Message</div>\n" +
                    "                <div style='position: relative; float: left; box-sizing: border-box;'>%message</div>\n" +
                    "            </div>\n" +
                    "            <div style='font-size: 12px; color: #333; border-top: 1px solid #e8e8e8; padding: 5px 0px; clear: both; height: 13px;'>\n" +
                    "                <div style='position: relative; float: left; box-sizing: border-box; width: 200px; font-weight: bold;'>Detail Message</div>\n" +
                    "                <div style='position: relative; float: left; box-sizing: border-box;'>%detailMessage</div>\n" +
                    "            </div>\n" +
                    "            <div style='font-size: 12px; color: #333; border-top: 1px solid #e8e8e8; padding: 5px 0px; clear: both; height: 13px;'>\n" +
                    "                <div style='position: relative; float: left; box-sizing: border-box; width: 200px; font-weight: bold;'>Custom Message</div>\n" +
                    "                <div style='position: relative; float: left; box-sizing: border-box;'>%customMessage</div>\n" +
                    "            </div>\n" +
                    "            <div style='font-size: 12px; color: #333; border-top: 1px solid #e8e8e8; padding: 5px 0px; clear: both; height: 13px;'>\n" +
                    "                <div style='position: relative; float: left; box-sizing: border-box; width: 200px; font-weight: bold;'></div>\n" +
                    "                <div style='position: relative; float: left; box-sizing: border-box;'></div>\n" +
                    "            </div>\n" +
                    "            <div style='height: 50px;'>&nbsp;</div>\n" +
                    "        </div>\n" +
                    "    </div>\n" +
                    "    <div style='height: 46px; line-height: 46px;'>\n" +
                    "        <span style='font-size: 11px; color: #b5b5b5;'>This message was sent by JENNIFER5 View Server</span>\n" +
                    "        <span style='float: right;'></span>\n" +
                    "    </div>\n" +
                    "</div>")
            // Marks the body above as HTML; the same value is the fallback for stored rows.
            put(EventAdapterAttribute.CONTENTS_TYPE.attribute, "html")
        }
        // Decodes the stored row; the cast expects the TMAP layout written by
        // putRuleOnEventAdapterAndSMTP.
        val row = TypeUtil.next(bs, 0) as TMAP

        // type, isActive and accessibleDomainIds are copied without a check, since
        // putRuleOnEventAdapterAndSMTP always writes them.
        map[EventAdapterAttribute.TYPE.attribute] = row.byteValue(EventAdapterAttribute.TYPE.attribute)
        map[EventAdapterAttribute.IS_ACTIVE.attribute] = row.boolValue(EventAdapterAttribute.IS_ACTIVE.attribute)
        map[EventAdapterAttribute.ACCESSIBLE_DOMAIN_IDS.attribute] = TypeConverter.getShorts(row[EventAdapterAttribute.ACCESSIBLE_DOMAIN_IDS.attribute])

        // Optional fields are copied only when present in the row. A rule saved with a null sender
        // or receiver list therefore has no such key in the result, rather than a null value.
        if (null != row[EventAdapterAttribute.SENDER_NAME.attribute]) {
            map[EventAdapterAttribute.SENDER_NAME.attribute] = TypeConverter.getLongString(row[EventAdapterAttribute.SENDER_NAME.attribute])
        }

        if (null != row[EventAdapterAttribute.RECEIVERS.attribute]) {
            map[EventAdapterAttribute.RECEIVERS.attribute] = TypeConverter.getLongStrings(row[EventAdapterAttribute.RECEIVERS.attribute])
        }

        // Template fields differ from sender and receivers: when absent they are replaced by
        // defaults, so the result always has subjectFormat, contentsFormat and contentsType. For
        // example, a row saved with only nullOrSubjectFormat set returns that subject plus the
        // default HTML body and "html".
        map[EventAdapterAttribute.SUBJECT_FORMAT.attribute] = if (null != row[EventAdapterAttribute.SUBJECT_FORMAT.attribute]) TypeConverter.getLongString(row[EventAdapterAttribute.SUBJECT_FORMAT.attribute]) else "%productName EVENT [%eventLevel, %domainName, %targetName] %errorTypeName"
        map[EventAdapterAttribute.CONTENTS_FORMAT.attribute] = if (null != row[EventAdapterAttribute.CONTENTS_FORMAT.attribute]) TypeConverter.getLongString(row[EventAdapterAttribute.CONTENTS_FORMAT.attribute]) else "<div style='font-family: arial; background-color: #f5f5f5; padding: 26px 26px 46px 26px;'>\n" +
                "    <div style='border-radius: 4px; border: 1px solid #dbdbdb;'>\n" +
                "        <div style='padding: 20px; border-bottom: 1px solid #e8e8e8; background-color: #fafafa; border-top-left-radius: 4px; border-top-right-radius: 4px;'>\n" +
                "            <div style='font-size: 16px; font-weight: bold; color: #333;'>%subject</div>\n" +
                "            <div style='font-size: 12px; color: #666;'>%deliveryTime</div>\n" +
                "        </div>\n" +
                "        <div style='padding: 30px 40px 1px 40px; background-color: #fff; border-bottom-left-radius: 4px; border-bottom-right-radius: 4px;'>\n" +
                "            <div style='font-size: 12px; color: #333; border-top: 1px solid #e8e8e8; padding: 5px 0px; clear: both; height: 13px;'>\n" +
                "                <div style='position: relative; float: left; box-sizing: border-box; width: 200px; font-weight: bold;'>Domain ID</div>\n" +
                "                <div style='position: relative; float: left; box-sizing: border-box;'>%domainId</div>\n" +
                "            </div>\n" +
                "            <div style='font-size: 12px; color: #333; border-top: 1px solid #e8e8e8; padding: 5px 0px; clear: both; height: 13px;'>\n" +
                "                <div style='position: relative; float: left; box-sizing: border-box; width: 200px; font-weight: bold;'>Domain Name</div>\n" +
                "                <div style='position: relative; float: left; box-sizing: border-box;'>%domainName</div>\n" +
                "            </div>\n" +
                "            <div style='font-size: 12px; color: #333; border-top: 1px solid #e8e8e8; padding: 5px 0px; clear: both; height: 13px;'>\n" +
                "                <div style='position: relative; float: left; box-sizing: border-box; width: 200px; font-weight: bold;'>Instance ID</div>\n" +
                "                <div style='position: relative; float: left; box-sizing: border-box;'>%instanceId</div>\n" +
                "            </div>\n" +
                "            <div style='font-size: 12px; color: #333; border-top: 1px solid #e8e8e8; padding: 5px 0px; clear: both; height: 13px;'>\n" +
                "                <div style='position: relative; float: left; box-sizing: border-box; width: 200px; font-weight: bold;'>Instance Name</div>\n" +
                "                <div style='position: relative; float: left; box-sizing: border-box;'>%instanceName</div>\n" +
                "            </div>\n" +
                "            <div style='font-size: 12px; color: #333; border-top: 1px solid #e8e8e8; padding: 5px 0px; clear: both; height: 13px;'>\n" +
                "                <div style='position: relative; float: left; box-sizing: border-box; width: 200px; font-weight: bold;'>Business Name</div>\n" +
                "                <div style='position: relative; float: left; box-sizing: border-box;'>%businessName</div>\n" +
                "            </div>\n" +
                "            <div style='font-size: 12px; color: #333; border-top: 1px solid #e8e8e8; padding: 5px 0px; clear: both; height: 13px;'>\n" +
                "                <div style='position: relative; float: left; box-sizing: border-box; width: 200px; font-weight: bold;'>Value</div>\n" +
                "                <div style='position: relative; float: left; box-sizing: border-box;'>%value</div>\n" +
                "            </div>\n" +
                "            <div style='font-size: 12px; color: #333; border-top: 1px solid #e8e8e8; padding: 5px 0px; clear: both; height: 13px;'>\n" +
                "                <div style='position: relative; float: left; box-sizing: border-box; width: 200px; font-weight: bold;'>Time</div>\n" +
                "                <div style='position: relative; float: left; box-sizing: border-box;'>%time</div>\n" +
                "            </div>\n" +
                "            <div style='font-size: 12px; color: #333; border-top: 1px solid #e8e8e8; padding: 5px 0px; clear: both; height: 13px;'>\n" +
                "                <div style='position: relative; float: left; box-sizing: border-box; width: 200px; font-weight: bold;'>Metrics Name</div>\n" +
                "                <div style='position: relative; float: left; box-sizing: border-box;'>%metricsName</div>\n" +
                "            </div>\n" +
                "            <div style='font-size: 12px; color: #333; border-top: 1px solid #e8e8e8; padding: 5px 0px; clear: both; height: 13px;'>\n" +
                "                <div style='position: relative; float: left; box-sizing: border-box; width: 200px; font-weight: bold;'>Error Type</div>\n" +
                "                <div style='position: relative; float: left; box-sizing: border-box;'>%errorType</div>\n" +
                "            </div>\n" +
                "            <div style='font-size: 12px; color: #333; border-top: 1px solid #e8e8e8; padding: 5px 0px; clear: both; height: 13px;'>\n" +
                "                <div style='position: relative; float: left; box-sizing: border-box; width: 200px; font-weight: bold;'>Event Level</div>\n" +
                "                <div style='position: relative; float: left; box-sizing: border-box;'>%eventLevel</div>\n" +
                "            </div>\n" +
                "            <div style='font-size: 12px; color: #333; border-top: 1px solid #e8e8e8; padding: 5px 0px; clear: both; height: 13px;'>\n" +
                "                <div style='position: relative; float: left; box-sizing: border-box; width: 200px; font-weight: bold;'>OType</div>\n" +
                "                <div style='position: relative; float: left; box-sizing: border-box;'>%otype</div>\n" +
                "            </div>\n" +
                "            <div style='font-size: 12px; color: #333; border-top: 1px solid #e8e8e8; padding: 5px 0px; clear: both; height: 13px;'>\n" +
                "                <div style='position: relative; float: left; box-sizing: border-box; width: 200px; font-weight: bold;'>Service Name</div>\n" +
                "                <div style='position: relative; float: left; box-sizing: border-box;'>%serviceName</div>\n" +
                "            </div>\n" +
                "            <div style='font-size: 12px; color: #333; border-top: 1px solid #e8e8e8; padding: 5px 0px; clear: both; height: 13px;'>\n" +
                "                <div style='position: relative; float: left; box-sizing: border-box; width: 200px; font-weight: bold;'>Message</div>\n" +
                "                <div style='position: relative; float: left; box-sizing: border-box;'>%message</div>\n" +
                "            </div>\n" +
                "            <div style='font-size: 12px; color: #333; border-top: 1px solid #e8e8e8; padding: 5px 0px; clear: both; height: 13px;'>\n" +
                "                <div style='position: relative; float: left; box-sizing: border-box; width: 200px; font-weight: bold;'>Detail Message</div>\n" +
                "                <div style='position: relative; float: left; box-sizing: border-box;'>%detailMessage</div>\n" +
                "            </div>\n" +
                "            <div style='font-size: 12px; color: #333; border-top: 1px solid #e8e8e8; padding: 5px 0px; clear: both; height: 13px;'>\n" +
                "                <div style='position: relative; float: left; box-sizing: border-box; width: 200px; font-weight: bold;'>Custom Message</div>\n" +
                "                <div style='position: relative; float: left; box-sizing: border-box;'>%customMessage</div>\n" +
                "            </div>\n" +
                "            <div style='font-size: 12px; color: #333; border-top: 1px solid #e8e8e8; padding: 5px 0px; clear: both; height: 13px;'>\n" +
                "                <div style='position: relative; float: left; box-sizing: border-box; width: 200px; font-weight: bold;'></div>\n" +
                "                <div style='position: relative; float: left; box-sizing: border-box;'></div>\n" +
                "            </div>\n" +
                "            <div style='height: 50px;'>&nbsp;</div>\n" +
                "        </div>\n" +
                "    </div>\n" +
                "    <div style='height: 46px; line-height: 46px;'>\n" +
                "        <span style='font-size: 11px; color: #b5b5b5;'>This message was sent by JENNIFER5 View Server</span>\n" +
                "        <span style='float: right;'></span>\n" +
                "    </div>\n" +
                "</div>"
        // Content type defaults to html, matching the default body above.
        map[EventAdapterAttribute.CONTENTS_TYPE.attribute] = if (null != row[EventAdapterAttribute.CONTENTS_TYPE.attribute]) TypeConverter.getLongString(row[EventAdapterAttribute.CONTENTS_TYPE.attribute]) else "html"

        return map
    }

    /**
     * Loads every stored rule keyed by id, reading each one again through
     * getRuleOnEventAdapterAndSMTPOrNull. An empty store yields an empty map.
     */
    fun getAllRuleOnEventAdapterAndSMTP(): Map<String, Map<String, Any>?> {
        val allRule = HashMap<String, Map<String, Any>?>()
        // The key list is taken once. If an id's row is gone by the time it is read, it comes back
        // as the built-in default rule rather than dropping out.
        val keys = eachRuleDB.keys as List<String>

        for (key in keys) {
            // Each value is the full decoded map, with template defaults already applied.
            val rule = getRuleOnEventAdapterAndSMTPOrNull(key)
            allRule[key] = rule
        }

        return allRule
    }

    /**
     * Walks all stored ids the same way as getAllRuleOnEventAdapterAndSMTP, but keeps only the
     * rules whose type byte equals 2.
     */
    fun getRulesOnSMTP(): Map<String, Map<String, Any>?> {
        val rules = HashMap<String, Map<String, Any>?>()
        val keys = eachRuleDB.keys as List<String>

        for (key in keys) {
            // The !! holds because the getter returns a map on every path.
            val rule = getRuleOnEventAdapterAndSMTPOrNull(key)

            // type 2 marks an SMTP rule
            if ((rule!![EventAdapterAttribute.TYPE.attribute] as Byte) == 2.toByte()) {
                // For example, id a with type 2 and id b with type 1 give a result holding only a.
                // Inactive rules are still kept, since isActive is not checked here.
                rules[key] = rule
            }
        }

        return rules
    }

    /**
     * Field names of the two quiet-time rows. The one-off window uses startTime and endTime; the
     * daily window uses the hour and minute pairs.
     */
    enum class PeriodDate(val attribute: String) {
        START_TIME("startTime"),
        END_TIME("endTime"),
        START_HOUR("startHour"),
        END_HOUR("endHour"),
        START_MINUTE("startMinute"),
        END_MINUTE("endMinute");
    }

    /**
     * Stores a single window as two longs, replacing any earlier one. removeIfIgnoreTimeExpired
     * compares endTime with System.currentTimeMillis, so both values are expected in epoch
     * milliseconds. Start is not checked against end.
     */
    fun setIgnoreTimeAtOnce(startTime: Long, endTime: Long) {
        val row = TMAP().apply {
            put(PeriodDate.START_TIME.attribute, TypeConverter.toLONG(startTime) as TYPE)
            put(PeriodDate.END_TIME.attribute, TypeConverter.toLONG(endTime) as TYPE)
        }

        // Stored under ignoreTimeOnce, the same key that removeIgnoreTimeAtOnce and
        // removeIfIgnoreTimeExpired delete.
        globalRuleDB.put(ignoreTimeOnce, row.toBytes())
    }

    /**
     * Returns null when no window is stored, else a map with startTime and endTime. It does not
     * check expiry, so a past window is still returned until removeIfIgnoreTimeExpired or
     * removeIgnoreTimeAtOnce drops it.
     */
    fun getIgnoreTimeAtOnce(): Map<String, Long>? {
        val map = HashMap<String, Long>()
        val bs = globalRuleDB.get(ignoreTimeOnce) ?: return null
        val row = TypeUtil.next(bs, 0) as TMAP

        map[PeriodDate.START_TIME.attribute] = TypeConverter.getLong(row[PeriodDate.START_TIME.attribute])
        map[PeriodDate.END_TIME.attribute] = TypeConverter.getLong(row[PeriodDate.END_TIME.attribute])

        return map
    }

    /**
     * Deletes the one-off window whatever its times are; the daily window is left untouched.
     */
    fun removeIgnoreTimeAtOnce() {
        globalRuleDB.remove(ignoreTimeOnce)
    }

    /**
     * Deletes the one-off window once its end has passed, and does nothing when no window is
     * stored. Expiry only takes effect when this is called, since getIgnoreTimeAtOnce never checks
     * the clock.
     */
    fun removeIfIgnoreTimeExpired() {
        val bs = globalRuleDB.get(ignoreTimeOnce) ?: return
        val row = TypeUtil.next(bs, 0) as TMAP
        // The literal "endTime" is the same string as PeriodDate.END_TIME.attribute and must stay
        // equal to it.
        val endTime = TypeConverter.getLong(row["endTime"])

        // The comparison is strict: with endTime 5000, a clock reading of 5000 keeps the row and
        // 5001 removes it.
        if (System.currentTimeMillis() > endTime) {
            globalRuleDB.remove(ignoreTimeOnce)
        }
    }

    /**
     * Stores a daily window as four shorts, replacing any earlier one. Values are saved as given,
     * with no range check on hours or minutes and no ordering between start and end. A window
     * crossing midnight, such as 22:30 to 06:00, is stored the same way as any other.
     */
    fun setIgnoreTimeEveryDay(startHour: Short, startMinute: Short, endHour: Short, endMinute: Short) {
        val row = TMAP().apply {
            put(PeriodDate.START_HOUR.attribute, TypeConverter.toSHORT(startHour) as TYPE)
            put(PeriodDate.START_MINUTE.attribute, TypeConverter.toSHORT(startMinute) as TYPE)
            put(PeriodDate.END_HOUR.attribute, TypeConverter.toSHORT(endHour) as TYPE)
            put(PeriodDate.END_MINUTE.attribute, TypeConverter.toSHORT(endMinute) as TYPE)
        }

        // Stored under ignoreTimeEveryDay, apart from the one-off window, so both can be set at
        // the same time.
        globalRuleDB.put(ignoreTimeEveryDay, row.toBytes())
    }

    /**
     * Returns null when no daily window is stored, else the four values keyed by startHour,
     * startMinute, endHour and endMinute. Nothing in this class expires this row.
     */
    fun getIgnoreTimeEveryDay(): Map<String, Short>? {
        val map = HashMap<String, Short>()
        val bs = globalRuleDB.get(ignoreTimeEveryDay) ?: return null
        val row = TypeUtil.next(bs, 0) as TMAP

        map[PeriodDate.START_HOUR.attribute] = row.shortValue(PeriodDate.START_HOUR.attribute)
        map[PeriodDate.START_MINUTE.attribute] = row.shortValue(PeriodDate.START_MINUTE.attribute)
        map[PeriodDate.END_HOUR.attribute] = row.shortValue(PeriodDate.END_HOUR.attribute)
        map[PeriodDate.END_MINUTE.attribute] = row.shortValue(PeriodDate.END_MINUTE.attribute)

        return map
    }

    /**
     * The only removal path for the daily window; setIgnoreTimeEveryDay overwrites the row but
     * never clears it.
     */
    fun removeIgnoreTimeEveryDay() {
        globalRuleDB.remove(ignoreTimeEveryDay)
    }
}
