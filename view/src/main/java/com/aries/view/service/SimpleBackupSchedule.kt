/*
 * Holds one backup schedule: key, active flag, build time, domains.
 */
package com.aries.view.service

data class SimpleBackupSchedule(
        val key: String?, val active: Boolean,
        val buildHour: Short, val buildMinute: Short,
        val domainIds: List<Short>
)
