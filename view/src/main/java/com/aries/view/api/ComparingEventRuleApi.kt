/*
 * Serves a domain's comparing event rules for a group type taken from the first path segment,
 * rendering each rule as a JSON map. Each map joins the base fields (level, applied flag, icon
 * recovery time) with a comparison target and an optional filter. Any group type other than the
 * two accepted ones ends in NotFoundException.
 */
package com.aries.view.api

import aries.core.MetricComparator
import com.aries.data.mng.MetricValuePosition
import com.aries.data.viewdata.CommonMetricCompareEventRuleV2
import com.aries.view.service.mng.BaseEventRule
import com.aries.view.service.mng.EventRuleService

object ComparingEventRuleApi {
  fun process(domainId: Short, subPath: List<String>): JsonResponse {
    val groupType = RequiredPath.stringFrom(subPath, 0)
      .groupTypeFrom()
    return EventRuleService
      .commonCompareEventRulesOf(domainId, groupType)
      .map { baseMapOf(it) + additionalMapOf(it) }
      .let { JsonResponse(it) }
  }

  private fun String.groupTypeFrom(): Byte {
    // only group types 100 and 103 are accepted here
    val groupType = this
      .let { GroupTypeInPath.from(it) }
      .takeIf { it == 100.toByte() || it == 103.toByte() }
    // The exception is built from the raw path string, not from the parsed value.
    return groupType ?: throw NotFoundException.of(this)
  }

  private fun baseMapOf(rule: CommonMetricCompareEventRuleV2): Map<String, Any?> =
    BaseEventRuleResponse.of(BaseEventRule(rule.eventLevel, rule.applied, rule.iconRecoveryTime))

  private fun additionalMapOf(rule: CommonMetricCompareEventRuleV2): Map<String, Any?> {
    val comparator = rule.comparatorForAdditionalComparing
    val metricBeforePosition = rule.metricBeforePosition
    // When additional comparing is off, the "filter" key is still emitted, with a null value.
    val filter = if (rule.appliedAdditionalComparing) filterResponseOf(rule) else null
    return mapOf(
      "metricId" to MetricIdResponse.of(rule.metricId),
      "target" to mapOf(
        "operator" to operatorResponseFrom(comparator),
        "period" to targetPeriodResponseFrom(metricBeforePosition),
        "ratioInPercent" to rule.basePercent
      ),
      "filter" to filter
    )
  }

  /**
   * Only greater-than and smaller-than have a symbol; any other comparator throws RuntimeException
   * and fails the whole request.
   */
  private fun operatorResponseFrom(c: MetricComparator): String =
    when (c) {
      MetricComparator.GREATER_THAN -> ">"
      MetricComparator.SMALLER_THAN -> "<"
      else -> throw RuntimeException()
    }

  /**
   * Each supported position is returned under its own constant name; any other position throws
   * RuntimeException.
   */
  private fun targetPeriodResponseFrom(p: MetricValuePosition): String =
    when (p) {
      MetricValuePosition.PREVIOUS_WEEK -> "PREVIOUS_WEEK"
      MetricValuePosition.YESTERDAY -> "YESTERDAY"
      MetricValuePosition.ONE_MINUTE_AGO -> "ONE_MINUTE_AGO"
      MetricValuePosition.FIVE_MINUTE_AGO -> "FIVE_MINUTE_AGO"
      MetricValuePosition.TEN_MINUTE_AGO -> "TEN_MINUTE_AGO"
      else -> throw RuntimeException()
    }

  /**
   * Pairs the metric used for additional comparing with its minimum value.
   */
  private fun filterResponseOf(rule: CommonMetricCompareEventRuleV2): Map<String, Any?> =
    mapOf(
      "metricId" to MetricIdResponse.of(rule.metricIdForAdditionalComparing),
      "minimumValue" to rule.baseValueForAdditionalComparing
    )
}
