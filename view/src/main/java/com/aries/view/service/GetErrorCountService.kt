/*
 * Exposes one shared incremental search over error-count rows, built by GetRawRecordService.create
 * from a command code and a filter. The filter keeps a row only when its startTime lies within the
 * operating-hour range carried by the request.
 */
package com.aries.view.service

import aries.util.Pair
import com.aries.data.util.Predicate
import com.aries.data.viewdata.ErrorCountRowViewData
import com.aries.data.viewdata.ErrorCountSearchCondition
import com.aries.data.viewdata.TimeRangeAndOidSupportingSearchRequest
import com.aries.view.core.OperatingHourManager

object GetErrorCountService {
    val INSTANCE: IncrementalListSearchService<ErrorCountRowViewData, ErrorCountSearchCondition> = GetRawRecordService.create(
            IncrementalCommandCode(
                    728,
                    3,
                    4
            ),
            object : Predicate<Pair<TimeRangeAndOidSupportingSearchRequest<ErrorCountSearchCondition>, ErrorCountRowViewData>> {
                override fun evaluate(pair: Pair<TimeRangeAndOidSupportingSearchRequest<ErrorCountSearchCondition>, ErrorCountRowViewData>): Boolean {
                    // The request in v1 supplies the start and end bounds, and the row in v2
                    // supplies the time tested against them.
                    return OperatingHourManager.isInOperating(
                            pair.v2.startTime,
                            pair.v1.operatingHourRange.start,
                            pair.v1.operatingHourRange.end
                    )
                }
            }
    )
}
