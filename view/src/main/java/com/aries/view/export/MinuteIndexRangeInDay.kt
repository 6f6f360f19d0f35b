package com.aries.view.export

import java.time.temporal.ChronoUnit

/** The minutes of the range as indexes into the day of its start (0 until 1440); a range up to the next midnight ends at 1440. */
object MinuteIndexRangeInDay {
    fun of(range: LocalDateTimeRange): Pair<Long, Long> {
        val dayStart = range.start.toLocalDate().atStartOfDay()
        val start = ChronoUnit.MINUTES.between(dayStart, range.start)
        val end = ChronoUnit.MINUTES.between(dayStart, range.end).coerceAtMost(24 * 60)
        return start to end
    }
}
