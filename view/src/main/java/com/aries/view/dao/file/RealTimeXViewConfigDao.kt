/*
 * Stores one XViewConfig per sid in mng_domain_cache_limit as a TMAP with sid, minTime and
 * includeError fields, keyed by the sid's decimal text. update is a remove followed by a put. get
 * reads one sid, and getAll decodes every row into a map keyed by sid. Missing or unreadable data
 * falls back to minTime 0 with includeError true.
 */
package com.aries.view.dao.file

import aries.lang.BYTE
import aries.lang.INT
import aries.lang.SHORT
import aries.lang.TMAP
import aries.lang.TYPE
import aries.lang.TypeUtil
import com.aries.view.db.DomainScopePropertyDB
import org.springframework.stereotype.Repository

@Repository
class RealTimeXViewConfigDao {
    /**
     * put, get and getAll share these field names. If one is renamed, rows already stored under
     * the old name are no longer read.
     */
    companion object {
        const val SID_ATTRIBUTE: String = "sid"
        const val MIN_TIME_ATTRIBUTE: String = "minTime"
        const val INCLUDE_ERROR_ATTRIBUTE: String = "includeError"
    }

    private val db = DomainScopePropertyDB.getInstance(0.toShort(), "mng_domain_cache_limit")

    private fun put(xviewConfig: XViewConfig) {
        val row = TMAP()
        row.put(SID_ATTRIBUTE, SHORT(xviewConfig.sid))
        row.put(MIN_TIME_ATTRIBUTE, INT(xviewConfig.minTime))
        row.put(INCLUDE_ERROR_ATTRIBUTE, BYTE(xviewConfig.includeError))

        db.put(xviewConfig.sid.toString(), row.toBytes())
    }

    fun remove(xviewConfig: XViewConfig) {
        db.remove(xviewConfig.sid.toString())
    }

    fun update(xviewConfig: XViewConfig): Boolean {
        remove(xviewConfig)
        put(xviewConfig)
        return true
    }

    /**
     * Never returns null: a missing key or a row that fails to decode gives XViewConfig(sid, 0,
     * true).
     */
    fun get(sid: Short): XViewConfig {
        val bs = db[sid.toString()]
        return if (bs != null) {
            try {
                val row = TypeUtil.next(bs, 0) as TMAP
                val minTime = (row[MIN_TIME_ATTRIBUTE] as INT).value
                val includeError = (row[INCLUDE_ERROR_ATTRIBUTE] as BYTE).isTrue
                XViewConfig(sid, minTime, includeError)
            } catch (ex: Exception) {
                XViewConfig(sid, 0, true)
            }
        } else {
            XViewConfig(sid, 0, true)
        }
    }

    fun getAll(): Map<Short, XViewConfig> {
        val result: MutableMap<Short, XViewConfig> = HashMap()
        val list = db.all
        for (s in list.keys) {
            val row = TypeUtil.next(list[s] as ByteArray, 0) as TMAP
            val sid = (row[SID_ATTRIBUTE] as SHORT).value
            // A row without includeError reads as true, which matches get's default. A row without
            // sid or minTime still makes getAll throw.
            val includeError: TYPE = if (row[INCLUDE_ERROR_ATTRIBUTE] != null) row[INCLUDE_ERROR_ATTRIBUTE]!! else BYTE(1.toByte())
            val minTime: Int = (row[MIN_TIME_ATTRIBUTE] as INT).value
            result[sid] = XViewConfig(sid, minTime, (includeError as BYTE).isTrue)
        }
        return result
    }

    data class XViewConfig(val sid: Short, val minTime: Int, val includeError: Boolean)

}
