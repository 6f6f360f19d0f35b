/*
 * Pairs a Short error type with a NonComparingBaseEventRule and a count of individual settings, as
 * an immutable value.
 */
package com.aries.view.service.mng

data class ErrorEventRuleStatus (
    val errorType: Short,
    val commonRule: NonComparingBaseEventRule,
    val individualSetCount: Int)
