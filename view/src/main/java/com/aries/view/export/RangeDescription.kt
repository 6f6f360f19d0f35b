package com.aries.view.export

object RangeDescription {
    fun of(range: LocalDateTimeRange): String = "${range.start.format(startTimeFormatter)}~${range.end.format(startTimeFormatter)}"
}
