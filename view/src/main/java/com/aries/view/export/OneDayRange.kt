package com.aries.view.export

import java.time.LocalDate

object OneDayRange {
    fun of(date: LocalDate): LocalDateTimeRange = LocalDateTimeRange(date.atStartOfDay(), date.plusDays(1).atStartOfDay())
}
