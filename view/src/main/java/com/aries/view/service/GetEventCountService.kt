/*
 * Exposes one shared incremental search over event-count rows, built by GetRawRecordService.create
 * from a command code and a filter. The filter keeps a row only when its startTime lies within the
 * operating-hour range carried by the request.
 */
package com.aries.view.service

import aries.util.Pair
import com.aries.data.util.Predicate
import com.aries.data.viewdata.EventCountRowViewData
import com.aries.data.viewdata.EventCountSearchCondition
import com.aries.data.viewdata.TimeRangeAndOidSupportingSearchRequest
import com.aries.view.core.OperatingHourManager

object GetEventCountService {
    val INSTANCE: IncrementalListSearchService<EventCountRowViewData, EventCountSearchCondition> = GetRawRecordService.create(
            IncrementalCommandCode(
                    730,
                    3,
                    4
            ),
            object : Predicate<Pair<TimeRangeAndOidSupportingSearchRequest<EventCountSearchCondition>, EventCountRowViewData>> {
                override fun evaluate(pair: Pair<TimeRangeAndOidSupportingSearchRequest<EventCountSearchCondition>, EventCountRowViewData>): Boolean {
                    // The row's startTime is tested, with start and end bounds taken from the
                    // request in v1.
                    return OperatingHourManager.isInOperating(
                            pair.v2.startTime,
                            pair.v1.operatingHourRange.start,
                            pair.v1.operatingHourRange.end
                    )
                }
            }
    )
}
