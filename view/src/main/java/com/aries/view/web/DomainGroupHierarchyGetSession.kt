package com.aries.view.web

import com.aries.view.api.SpringContext

/** Reads the domain groups once; the function gives a domain's group titles from the top group down. */
object DomainGroupHierarchyGetSession {
    fun create(): (Short) -> List<String> {
        val groups = SpringContext.domainService.domainGroups
        val titles = groups.associate { it["index"] as String to it["title"] as String }
        val indexes = groups.filter { it["sid"] as Short >= 0 }.associate { it["sid"] as Short to it["index"] as String }
        return { sid ->
            val parts = indexes[sid]?.split(".").orEmpty()
            (1 until parts.size).mapNotNull { titles[parts.subList(0, it).joinToString(".")] }
        }
    }
}
