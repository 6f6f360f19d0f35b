package com.aries.view.api

/** The "methods" query parameter: method descriptions separated by commas (none when absent). */
object MethodListParam {
    fun from(query: Map<String, String>): List<String> =
        query["methods"].orEmpty().split(",").map { it.trim() }.filter { it.isNotEmpty() }
}
