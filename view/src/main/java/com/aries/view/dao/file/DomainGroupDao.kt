/*
 * Keeps the domain group list in mng_domain_group_list, with one row per group index that holds
 * index, sid and title. set replaces the whole list: it clears every existing key, then writes the
 * parallel arrays position by position. get decodes every row back into a plain map.
 */
package com.aries.view.dao.file

import aries.lang.SHORT
import aries.lang.TMAP
import aries.lang.TypeUtil
import aries.lang.util.TypeConverter
import com.aries.view.db.DomainScopePropertyDB
import org.springframework.stereotype.Repository

@Repository
class DomainGroupDao {

    private val DOMAIN_GROUP_DB = DomainScopePropertyDB.getInstance(0.toShort(), "mng_domain_group_list")

    fun set(indexes: Array<String>?, sids: ShortArray?, titles: Array<String>?) {
        // Clearing happens before the null check, so passing any null array leaves the list empty.
        DOMAIN_GROUP_DB.remove(DOMAIN_GROUP_DB.all.keys)
        if (indexes != null && sids != null && titles != null) {
            // The length of indexes drives the loop, and sids and titles are read at the same
            // position i.
            for (i in indexes.indices) {
                val row = TMAP()
                row.put("index", TypeConverter.toSTRING(indexes[i]))
                row.put("sid", SHORT(sids[i]))
                row.put("title", TypeConverter.toSTRING(titles[i]))
                DOMAIN_GROUP_DB.put(indexes[i], row.toBytes())
            }
        }
    }

    fun get(): List<Map<String, Any>> {
        val result: MutableList<Map<String, Any>> = ArrayList()
        val list = DOMAIN_GROUP_DB.all
        // The result follows the store's key iteration order, not the index values.
        for (s in list.keys) {
            val bytes = list[s] as ByteArray
            val row: TMAP = TypeUtil.next(bytes, 0) as TMAP
            val data: MutableMap<String, Any> = HashMap()
            data["index"] = TypeConverter.getString(row, "index")
            data["sid"] = (row["sid"] as SHORT).value
            data["title"] = TypeConverter.getString(row, "title")
            result.add(data)
        }
        return result
    }
}
