package com.aries.view.service.mng

internal data class ErrorEventRuleStatus (
    val errorType: Short,
    val commonRule: NonComparingBaseEventRule,
    val individualSetCount: Int)
