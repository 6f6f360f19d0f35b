/*
 * Builds one ErrorEventRuleStatus from a single TableHelper row chosen by the caller, reading each
 * field by column name and nesting a BaseEventRule inside a NonComparingBaseEventRule. The column
 * layout matches the per-row mapping in MetricEventRuleStatusParser.
 */
package com.aries.view.helper

import aries.lang.TableHelper

import com.aries.view.service.mng.BaseEventRule
import com.aries.view.service.mng.ErrorEventRuleStatus
import com.aries.view.service.mng.NonComparingBaseEventRule

object CommonErrorEventRuleTableParser {
    /**
     * The row index is passed straight to every column read. The event level is read here with
     * byteValue, where the metric parser reads an int and narrows it.
     */
    fun parse(helper: TableHelper, row: Int): ErrorEventRuleStatus =
        ErrorEventRuleStatus(
            errorType = helper.shortValue(row, "errorType"),
            commonRule = NonComparingBaseEventRule(
                base = BaseEventRule(
                    level = helper.byteValue(row, "eventLevel"),
                    applied = helper.boolValue(row, "applied"),
                    iconRecoveryTime = helper.intValue(row, "iconRecoveryTime")
                ),
                checkTimeRange = helper.intValue(row, "checkTimeRange"),
                minimumCount = helper.intValue(row, "minimumCount"),
                scriptRunEnabled = helper.boolValue(row, "scriptRunEnabled"),
                scriptFilePathOrEmpty = helper.stringValue(row, "scriptFilePathOrEmpty"),
                customMessageOrEmpty = helper.stringValue(row, "customMessageOrEmpty")
            ),
            individualSetCount = helper.intValue(row, "individualSetCount")
        )
}
