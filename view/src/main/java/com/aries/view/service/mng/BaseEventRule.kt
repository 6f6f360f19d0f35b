/*
 * Holds one event rule's level, applied flag and icon recovery time as an immutable value.
 */
package com.aries.view.service.mng

data class BaseEventRule(
    val level: Byte,
    val applied: Boolean,
    val iconRecoveryTime: Int)
