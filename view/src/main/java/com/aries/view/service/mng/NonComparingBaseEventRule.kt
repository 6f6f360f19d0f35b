/*
 * Immutable value pairing a base event rule with range, count, script and message settings.
 */
package com.aries.view.service.mng

data class NonComparingBaseEventRule(
    val base: BaseEventRule,
    val checkTimeRange: Int,
    val minimumCount: Int,
    val scriptRunEnabled: Boolean,
    val scriptFilePathOrEmpty: String,
    val customMessageOrEmpty: String
)
