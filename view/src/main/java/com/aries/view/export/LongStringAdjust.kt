package com.aries.view.export

/** Cuts a text to what a LONG_STRING column (VARCHAR(4000)) holds, counting UTF-8 bytes. */
object LongStringAdjust {
    private const val maxBytes = 4000

    fun adjust(text: String): String {
        if (text.length * 3 <= maxBytes) return text
        var bytes = 0
        var end = 0
        while (end < text.length) {
            val codePoint = text.codePointAt(end)
            val size = when {
                codePoint < 0x80 -> 1
                codePoint < 0x800 -> 2
                codePoint < 0x10000 -> 3
                else -> 4
            }
            if (bytes + size > maxBytes) break
            bytes += size
            end += Character.charCount(codePoint)
        }
        return text.substring(0, end)
    }
}
