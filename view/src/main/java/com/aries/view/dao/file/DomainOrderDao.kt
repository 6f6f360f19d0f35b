/*
 * Saves order values per domain in mng_domain_orders. For each sid, one TMAP maps each oid, as
 * decimal text, to a SHORT order. set writes the whole map for a sid at once, and get turns the
 * text keys back into Int.
 */
package com.aries.view.dao.file

import aries.lang.SHORT
import aries.lang.TMAP
import aries.lang.TypeUtil
import com.aries.view.db.DomainScopePropertyDB
import org.springframework.stereotype.Repository

@Repository
class DomainOrderDao {

    private val DOMAIN_ORDER_DB = DomainScopePropertyDB.getInstance(0.toShort(), "mng_domain_orders")

    fun set(sid: Short, oids: IntArray, orders: ShortArray): Boolean {
        val row = TMAP()
        // oids and orders are paired by position. The method returns true on every path that
        // completes.
        for (i in oids.indices) {
            row.put(oids[i].toString() + "", SHORT(orders[i]))
        }
        DOMAIN_ORDER_DB.put(sid.toString() + "", row.toBytes())
        return true
    }

    fun get(sid: Short): Map<Int, Short> {
        val result: MutableMap<Int, Short> = HashMap()
        val bs = DOMAIN_ORDER_DB[sid.toString() + ""]
        // An unknown sid yields an empty map.
        if (bs != null) {
            val orderMap = TypeUtil.next(bs, 0) as TMAP
            val keys = orderMap.keys()
            while (keys.hasMoreElements()) {
                val key = keys.nextElement() as String
                val value = orderMap[key] as SHORT
                result[key.toInt()] = value.value
            }
        }
        return result
    }
}
