package com.aries.view.export

import java.time.LocalDate
import java.time.ZoneId

object DayStartTime {
    // Epoch milliseconds of the given date's start in the system time zone.
    fun of(date: LocalDate): Long {
        // atStartOfDay picks the earliest valid time when midnight falls in a DST gap.
        return date.atStartOfDay(ZoneId.systemDefault()).toInstant().toEpochMilli()
    }
}
