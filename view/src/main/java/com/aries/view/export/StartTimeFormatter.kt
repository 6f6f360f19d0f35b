package com.aries.view.export

import java.time.format.DateTimeFormatter

/** The start_time_string column: the range's start, to the minute. */
val startTimeFormatter: DateTimeFormatter = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm")
