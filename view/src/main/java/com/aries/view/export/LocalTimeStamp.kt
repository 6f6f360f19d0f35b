package com.aries.view.export

import java.time.LocalDateTime
import java.time.ZoneId

object LocalTimeStamp {
    /** Epoch milliseconds of the time in the system time zone. */
    fun of(time: LocalDateTime): Long = time.atZone(ZoneId.systemDefault()).toInstant().toEpochMilli()
}
