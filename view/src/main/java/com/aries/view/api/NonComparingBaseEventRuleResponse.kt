/*
 * Builds the JSON map of a rule: base fields, time range, threshold count, custom message, and the
 * script path only when script running is enabled, else null.
 */
package com.aries.view.api

import com.aries.view.service.mng.NonComparingBaseEventRule

object NonComparingBaseEventRuleResponse {
	fun of(rule: NonComparingBaseEventRule): Map<String, Any?> {
		val scriptFilePathOrEmpty = rule.scriptFilePathOrEmpty
		return BaseEventRuleResponse.of(rule.base) + mapOf(
				"checkTimeRange" to rule.checkTimeRange,
				"thresholdErrorCount" to rule.minimumCount,
				"customMessage" to rule.customMessageOrEmpty,
				"autoScriptCommand" to if (rule.scriptRunEnabled) scriptFilePathOrEmpty else null)
	}
}
