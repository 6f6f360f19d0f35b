/*
 * Carries one metric event rule as parsed from a table row.
 */
package com.aries.view.helper

import com.aries.view.service.mng.NonComparingBaseEventRule

data class MetricEventRuleStatus(
    val metricId: Short,
    val base: NonComparingBaseEventRule,
    val expression: String,
    val individualSetCount: Int
)
