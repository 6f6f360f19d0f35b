/*
 * Formats dates as eight digits: year, month, then day.
 */
package com.aries.view.export

import java.time.format.DateTimeFormatter

val YYYYMMDDFormatter: DateTimeFormatter = DateTimeFormatter.ofPattern("yyyyMMdd")!!
