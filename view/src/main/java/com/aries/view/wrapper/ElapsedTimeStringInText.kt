/*
 * Formats a PiDataFormat's time as bracketed milliseconds with grouping separators, such as [1,234
 * ms].
 */
package com.aries.view.wrapper

object ElapsedTimeStringInText {
    fun of(format: PiDataFormat): String {
        return String.format("[%,d ms]", format.time)
    }
}
