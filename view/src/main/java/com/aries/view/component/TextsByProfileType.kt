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
                textSearch.getTextsV2(domainId, time, time + 86400000L - 1, hashes.toIntArray(), TEXT_TYPES.getValue(type.toInt()).toByte()).orEmpty()
            }

    private companion object {
        /** The text type (570/81) each profile type's texts are kept under: method 1, SQL 2, external call 5, DB connection 12. */
        val TEXT_TYPES = mapOf(16 to 1, 48 to 2, 32 to 5, -64 to 12)
    }
}
