/*
 * Exposes one shared incremental search over event records, built by GetRawRecordService.create
 * from a command code and a filter. The filter keeps an event only when its time lies within the
 * operating-hour range carried by the request.
 */
package com.aries.view.service

import aries.util.Pair
import com.aries.data.util.Predicate
import com.aries.data.viewdata.EventListSearchCondition
import com.aries.data.viewdata.EventViewData
import com.aries.data.viewdata.TimeRangeAndOidSupportingSearchRequest
import com.aries.view.core.OperatingHourManager

object GetEventListService {
    val INSTANCE: IncrementalListSearchService<EventViewData, EventListSearchCondition> = GetRawRecordService.create(
            IncrementalCommandCode(
                    730,
                    1,
                    2
            ),
            object : Predicate<Pair<TimeRangeAndOidSupportingSearchRequest<EventListSearchCondition>, EventViewData>> {
                override fun evaluate(pair: Pair<TimeRangeAndOidSupportingSearchRequest<EventListSearchCondition>, EventViewData>): Boolean {
                    // The event's own time is tested, with bounds taken from the request in v1.
                    return OperatingHourManager.isInOperating(
                            pair.v2.time,
                            pair.v1.operatingHourRange.start,
                            pair.v1.operatingHourRange.end
                    )
                }
            }
    )
}
