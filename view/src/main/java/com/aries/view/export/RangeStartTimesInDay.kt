package com.aries.view.export

import java.time.LocalDate
import java.time.LocalDateTime

/** The start times of the ranges of one unit that make up a day. */
object RangeStartTimesInDay {
    fun of1MinuteUnit(date: LocalDate): List<LocalDateTime> = of(date, 1)

    fun of5MinuteUnit(date: LocalDate): List<LocalDateTime> = of(date, 5)

    fun of1HourUnit(date: LocalDate): List<LocalDateTime> = of(date, 60)

    private fun of(date: LocalDate, minutes: Long): List<LocalDateTime> {
        val start = date.atStartOfDay()
        return (0 until 24 * 60 / minutes).map { start.plusMinutes(it * minutes) }
    }
}
