/*
 * Turns a BaseEventRule into a response map with its applied flag, its level as a name and its
 * icon recovery time.
 */
package com.aries.view.api

import com.aries.view.service.mng.BaseEventRule

object BaseEventRuleResponse {

    fun of(base: BaseEventRule): Map<String, Any> {

        return mapOf(
            "applied" to base.applied,
            "level" to base.level.run { levelResponseOf(this) },
            "iconRecoveryTime" to base.iconRecoveryTime
        )
    }

    /**
     * Only levels 1, 3 and 5 have names; any other value throws RuntimeException, so the whole map
     * is never built.
     */
    private fun levelResponseOf(level: Byte): String {

        return when (level) {

            1.toByte() -> "NORMAL"

            3.toByte() -> "WARNING"

            5.toByte() -> "FATAL"

            else -> throw RuntimeException()
        }
    }
}
