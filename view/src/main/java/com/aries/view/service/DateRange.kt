/*
 * Splits a time window into lists of date strings through DbSearchUtil, using the window's
 * interval and range size.
 */
package com.aries.view.service

import aries.util.DbSearchUtil

class DateRange(val startTime: Long, val endTime: Long, val interval: Long, val rangeSize: Int) {
    val duration = endTime - startTime

    fun rangesDivideByRangeSize(): List<List<String>> {
        return DbSearchUtil.getDividedDateStrings(startTime, endTime, duration, interval, rangeSize)
    }

    fun rangesFilterByExcludeDates(filterDates: List<String>): List<List<String>> {
        // A range that the filter empties stays in the result.
        return rangesDivideByRangeSize().map { range -> range.filterNot { filterDates.contains(it) } }
    }
}
