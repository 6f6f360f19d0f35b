/*
 * Holds a single isActive flag for domain groups in mng_domain_group_options, and returns it as a
 * map with one isActive entry.
 */
package com.aries.view.dao.file

import aries.lang.BOOL
import aries.lang.BYTE
import aries.lang.TypeUtil
import com.aries.view.db.DomainScopePropertyDB
import org.springframework.stereotype.Repository

@Repository
class DomainGroupOptionsDao {

    private val DOMAIN_GROUP_OPTIONS_DB = DomainScopePropertyDB.getInstance(0.toShort(), "mng_domain_group_options")

    fun set(isActive: Boolean) {
        DOMAIN_GROUP_OPTIONS_DB.put("isActive", BOOL(isActive).toBytes())
    }

    fun get(): Map<String, Any> {
        val result: MutableMap<String, Any> = HashMap()
        // A missing store or a missing key reads as inactive, so the result always has an isActive
        // entry.
        if (DOMAIN_GROUP_OPTIONS_DB.exists() && DOMAIN_GROUP_OPTIONS_DB["isActive"] != null) {
            val isActive = TypeUtil.next(DOMAIN_GROUP_OPTIONS_DB["isActive"], 0) as BYTE
            result["isActive"] = isActive.value == 1.toByte()
        } else {
            result["isActive"] = false
        }
        return result
    }
}
