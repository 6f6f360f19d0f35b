/*
 * Pairs a domain, a time and grouped hashes, and builds a TextsByProfileType from them with the
 * text search service.
 */
package com.aries.view.component

import com.aries.view.service.perf.TextDataService

class TextInProfiles(
    private val domainId: Short,
    private val time: Long,
    private val textSearch: TextDataService,
    private val hashesByType: TextHashesByProfileType
) {

    fun textsByType(): TextsByProfileType =
        TextsByProfileType(
            domainId,
            textSearch,
            hashesByType,
            time
        )
}
