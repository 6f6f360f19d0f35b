package com.aries.view.export

import java.time.LocalDateTime

/** From start (inclusive) to end (exclusive), in the view server's time zone. */
data class LocalDateTimeRange(val start: LocalDateTime, val end: LocalDateTime)
