/*
 * Holds one shared instance of each multi-domain statistic, error and event search service. Some
 * instances are constructed here when the object is first used, and the others reuse each
 * service's INSTANCE.
 */
package com.aries.view.service

import kotlin.jvm.JvmField

object MultiDomainSearch {
    @JvmField
    val GET_ARIES_OBJECT_STATISTIC = GetAriesObjectStatisticService()

    @JvmField
    val GET_GROUPED_ARIES_OBJECT_STATISTIC_SERVICE = GetGroupedAriesObjectStatisticService()

    @JvmField
    val GET_APPLICATION_STATISTIC = GetApplicationStatisticService.INSTANCE

    @JvmField
    val GET_SQL_STATISTIC = GetSqlStatisticService.INSTANCE

    @JvmField
    val GET_EXTERNAL_CALL_STATISTIC = GetExternalCallStatisticService.INSTANCE

    @JvmField
    val GET_ERROR_STATISTIC_BY_GROUPING_TYPE = GetErrorStatisticByGroupingTypeService.INSTANCE

    @JvmField
    val GET_APPLICATION_SQL_COMBINATION_STATISTIC = GetApplicationSqlCombinationStatisticService.INSTANCE

    @JvmField
    val GET_APPLICATION_EXTERNALCALL_COMBINATION_STATISTIC = GetApplicationExternalCallCombinationStatisticService.INSTANCE

    @JvmField
    val GET_ERROR_LIST = GetErrorListService()

    @JvmField
    val GET_ERROR_COUNT = GetErrorCountService.INSTANCE

    @JvmField
    val GET_EVENT_LIST = GetEventListService.INSTANCE

    @JvmField
    val GET_EVENT_COUNT = GetEventCountService.INSTANCE

    @JvmField
    val CICS_STATISTIC = CICSMetricStatisticService.INSTANCE
}
