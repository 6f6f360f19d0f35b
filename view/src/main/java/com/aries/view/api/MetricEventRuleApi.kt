/*
 * Lists a domain's metric event rules for the group type named by the first sub-path segment, each
 * as the base rule fields plus the metric name and expression.
 */
package com.aries.view.api

import com.aries.view.helper.MetricEventRuleStatusParser
import com.aries.view.service.mng.EventRuleService

object MetricEventRuleApi {

	fun process(domainId: Short, subPath: List<String>): JsonResponse {
		val groupType = GroupTypeInPath.from(RequiredPath.stringFrom(subPath, 0))
		val statusList = MetricEventRuleStatusParser.parse(EventRuleService.metricList(domainId, groupType)!!)
		return JsonResponse(
				statusList
						.map {
							NonComparingBaseEventRuleResponse.of(it.base) + mapOf(
									"metricId" to MetricIdResponse.of(it.metricId),
									"expression" to it.expression)
						}
		)
	}
}
