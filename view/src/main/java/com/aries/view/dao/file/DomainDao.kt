/*
 * Stores each DataServer as a TMAP row in the mng_domain store, keyed by its sid as decimal text,
 * and builds DataServer objects back from those rows. save encodes the fields to bytes, and list
 * and get decode them with TypeUtil.next. modify is a remove followed by a save under the same
 * key. Rows with no order entry read back with order -1.
 */
package com.aries.view.dao.file

import aries.lang.INT
import aries.lang.SHORT
import aries.lang.TMAP
import aries.lang.TypeUtil
import aries.lang.util.TypeConverter
import com.aries.view.db.DomainScopePropertyDB
import com.aries.view.domain.DataServer
import org.springframework.stereotype.Repository

@Repository
class DomainDao {

    private val domainDB = DomainScopePropertyDB.getInstance(0.toShort(), "mng_domain")

    fun save(dataServer: DataServer) {
        val row = TMAP()
        row.put("sid", SHORT(dataServer.sid))
        row.put("shortName", TypeConverter.toSTRING(dataServer.shortName))
        row.put("longName", TypeConverter.toSTRING(dataServer.longName))
        row.put("ip", TypeConverter.toSTRING(dataServer.ip))
        row.put("port", INT(dataServer.port))
        row.put("order", SHORT(dataServer.order))
        // The key is the sid's decimal text, so sid 3 is stored under "3". get, exist and remove
        // build the same key.
        domainDB.put(dataServer.sid.toString() + "", row.toBytes())
    }

    fun remove(sid: Short) {
        domainDB.remove(sid.toString() + "")
    }

    fun modify(dataServer: DataServer) {
        // Both steps use the sid as the key, so modify cannot move a record to a different sid.
        remove(dataServer.sid)
        save(dataServer)
    }

    fun list(): Array<DataServer?> {
        val list = domainDB.all
        val keys = list.keys.iterator()
        // The array is filled in the order the map's keys iterate, and no sorting by sid or order
        // is applied.
        val result: Array<DataServer?> = arrayOfNulls(list.size)
        var i = 0
        while (keys.hasNext()) {
            val bytes = list[keys.next()] as ByteArray
            val row = TypeUtil.next(bytes, 0) as TMAP
            // Here sid is read from the row, not from the key. A row without sid or port fails its
            // cast and makes list throw.
            val sid = (row["sid"] as SHORT).value
            val shortName = TypeConverter.getString(row, "shortName")
            val longName = TypeConverter.getString(row, "longName")
            val ip = TypeConverter.getString(row, "ip")
            val port = (row["port"] as INT).value
            val order = getOrder(row)
            result[i] = DataServer(sid, ip, port, shortName, longName, order)
            ++i
        }
        return result
    }

    fun get(sid: Short): DataServer? {
        val bs = domainDB[sid.toString() + ""]
        return if (bs != null) {
            // A decode or cast failure returns null, just as a missing key does.
            try {
                val row = TypeUtil.next(bs, 0) as TMAP
                val shortName = TypeConverter.getString(row, "shortName")
                val longName = TypeConverter.getString(row, "longName")
                val ip = TypeConverter.getString(row, "ip")
                val port = (row["port"] as INT).value
                val order = getOrder(row)
                DataServer(sid, ip, port, shortName, longName, order)
            } catch (ex: Exception) {
                null
            }
        } else {
            null
        }
    }

    fun exist(sid: Short): Boolean {
        return domainDB[sid.toString() + ""] != null
    }

    // Rows stored without an "order" entry yield -1
    private fun getOrder(row: TMAP): Short {
        return if (row.containsKey("order")) (row["order"] as SHORT).value else -1
    }

}
