/*
 * Gives a data server call timeout as a whole number of milliseconds, so callers can pass a fixed
 * or configurable value.
 */
package com.aries.view.service.perf

interface DataServerCallTimeoutMillis {
    fun intValue(): Int
}
