package com.aries.view.component

import com.aries.view.service.perf.TextDataService

/** The texts (method, SQL, external call, DB connection names) of the hashes of each profile type, from the day of time. */
class TextsByProfileType(
    private val domainId: Short,
    private val textSearch: TextDataService,
    private val hashesByType: TextHashesByProfileType,
    private val time: Long
) {
    fun map(): Map<Byte, Map<Int, String>> =
        hashesByType.asMap()
            .filterValues { it.isNotEmpty() }
            .mapValues { (type, hashes) ->
                textSearch.getTextsV2(domainId, time, time + 86400000L - 1, hashes.toIntArray(), type).orEmpty()
            }
}
