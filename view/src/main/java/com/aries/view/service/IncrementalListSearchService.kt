/*
 * Contract for a paged search. `createSession` starts a search and returns its key, and `get` is
 * then called repeatedly with that key, each call returning progress and a `LimitedList` page.
 */
package com.aries.view.service

import com.aries.data.viewdata.PartialResponseBySession
import com.aries.data.viewdata.TimeRangeAndOidSupportingSearchRequest
import com.aries.view.core.nio.DataServerException

interface IncrementalListSearchService<T, SearchFilter> {
    fun createSession(searchFilter: TimeRangeAndOidSupportingSearchRequest<SearchFilter>): String
    fun createSession(searchFilter: TimeRangeAndOidSupportingSearchRequest<SearchFilter>, limitSize: Int): String
    @Throws(DataServerException::class)
    operator fun get(sessionKey: String): PartialResponseBySession<LimitedList<T>>
}
