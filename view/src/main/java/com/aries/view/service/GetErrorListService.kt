/*
 * Serves incremental error-list searches by forwarding every call, unchanged, to a delegate built
 * in init through GetRawRecordService.create. The delegate's filter keeps an error only when its
 * time lies within the operating-hour range of the request. The command code shares its first
 * number with the one used for error-count rows but uses different second and third numbers.
 */
package com.aries.view.service

import aries.util.Pair
import com.aries.data.util.Predicate
import com.aries.data.viewdata.ErrorListSearchCondition
import com.aries.data.viewdata.ErrorViewData
import com.aries.data.viewdata.PartialResponseBySession
import com.aries.data.viewdata.TimeRangeAndOidSupportingSearchRequest
import com.aries.view.core.OperatingHourManager

class GetErrorListService : IncrementalListSearchService<ErrorViewData, ErrorListSearchCondition> {
    /**
     * Assigned once in init and never replaced, so all sessions go through the same delegate.
     */
    private val service: IncrementalListSearchService<ErrorViewData, ErrorListSearchCondition>
    override fun createSession(searchFilter: TimeRangeAndOidSupportingSearchRequest<ErrorListSearchCondition>): String {
        return service.createSession(searchFilter)
    }

    /**
     * limitSize passes through untouched; any limit rule belongs to the delegate.
     */
    override fun createSession(searchFilter: TimeRangeAndOidSupportingSearchRequest<ErrorListSearchCondition>, limitSize: Int): String {
        return service.createSession(searchFilter, limitSize)
    }

    /**
     * The key is passed as is; the result comes straight from the delegate.
     */
    override operator fun get(sessionKey: String): PartialResponseBySession<LimitedList<ErrorViewData>> {
        return service[sessionKey]
    }

    init {
        service = GetRawRecordService.create(
                IncrementalCommandCode(
                        728,
                        1,
                        2
                ),
                object : Predicate<Pair<TimeRangeAndOidSupportingSearchRequest<ErrorListSearchCondition>, ErrorViewData>> {
                    override fun evaluate(pair: Pair<TimeRangeAndOidSupportingSearchRequest<ErrorListSearchCondition>, ErrorViewData>): Boolean {
                        // The error's own time is tested, with bounds taken from the request in
                        // v1.
                        return OperatingHourManager.isInOperating(
                                pair.v2.time,
                                pair.v1.operatingHourRange.start,
                                pair.v1.operatingHourRange.end
                        )
                    }
                }
        )
    }
}
