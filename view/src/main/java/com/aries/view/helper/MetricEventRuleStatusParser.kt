/*
 * Converts every row of a TABLE into a MetricEventRuleStatus, in row order, by wrapping the table
 * in a TableHelper and reading named columns by row index. The nested rule settings use the same
 * column names as CommonErrorEventRuleTableParser.
 */
package com.aries.view.helper

import aries.lang.TABLE
import aries.lang.TableHelper

import com.aries.view.service.mng.BaseEventRule
import com.aries.view.service.mng.NonComparingBaseEventRule

object MetricEventRuleStatusParser {
    /**
     * An empty table gives an empty list, since 0 until 0 has no indices.
     */
    fun parse(table: TABLE): List<MetricEventRuleStatus> =
        TableHelper(table).run {
            (0 until size()).map { i ->
                MetricEventRuleStatus(
                    metricId = shortValue(i, "metricId"),
                    base = NonComparingBaseEventRule(
                        base = BaseEventRule(
                            level = intValue(i, "eventLevel").toByte(),
                            applied = boolValue(i, "applied"),
                            iconRecoveryTime = intValue(i, "iconRecoveryTime")
                        ),
                        checkTimeRange = intValue(i, "checkTimeRange"),
                        minimumCount = intValue(i, "minimumCount"),
                        scriptRunEnabled = boolValue(i, "scriptRunEnabled"),
                        scriptFilePathOrEmpty = stringValue(i, "scriptFilePathOrEmpty"),
                        customMessageOrEmpty = stringValue(i, "customMessageOrEmpty")
                    ),
                    expression = stringValue(i, "rule"),
                    individualSetCount = intValue(i, "individualSetCount")
                )
            }
        }
}
