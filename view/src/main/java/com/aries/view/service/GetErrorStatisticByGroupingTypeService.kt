/*
 * Exposes one shared grouped-statistic search over application error statistics, built by
 * GetGroupedStatisticService.create. Entries are keyed by groupingName and kept whole as values.
 * Two entries with the same key are combined by the merger, which adds their counts. The last
 * argument is an IdentityFunction.
 */
package com.aries.view.service

import aries.util.Function
import com.aries.data.command.ApplicationErrorCombinationStatistic
import com.aries.data.record.Merger
import com.aries.data.viewdata.ApplicationErrorCombinationStatisticFilter

object GetErrorStatisticByGroupingTypeService {
    val INSTANCE: IncrementalListSearchService<GroupedStatistic<String, ApplicationErrorCombinationStatistic>, ApplicationErrorCombinationStatisticFilter> =
            GetGroupedStatisticService.create(
                    IncrementalCommandCode(
                            733,
                            9,
                            10
                    ),
                    object : Function<ApplicationErrorCombinationStatistic, String> {
                        // Entries with equal groupingName fall into one group.
                        override fun get(s: ApplicationErrorCombinationStatistic): String {
                            return s.groupingName
                        }
                    },
                    object : Function<ApplicationErrorCombinationStatistic, ApplicationErrorCombinationStatistic> {
                        // The entry itself is the value, with nothing extracted.
                        override fun get(s: ApplicationErrorCombinationStatistic) = s
                    },
                    object : Merger<ApplicationErrorCombinationStatistic> {
                        override fun merge(v1: ApplicationErrorCombinationStatistic, v2: ApplicationErrorCombinationStatistic): ApplicationErrorCombinationStatistic {
                            // Only count comes from both sides: counts 3 and 4 give 7.
                            // groupingName, applicationNameKey and errorType are all taken from
                            // v1, so any differing values in v2 are dropped.
                            return ApplicationErrorCombinationStatistic(
                                    v1.groupingName,
                                    v1.applicationNameKey,
                                    v1.errorType,
                                    v1.count + v2.count
                            )
                        }
                    },
                    IdentityFunction.create()
            )
}
