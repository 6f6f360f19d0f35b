package com.aries.view.web

/** The server urls of a setting (separated by commas), each ending with "/". */
object DBMonitoringSolutionUrls {
    fun from(setting: String?): List<String> =
        setting.orEmpty().split(",").map { it.trim() }.filter { it.isNotEmpty() }.map { if (it.endsWith("/")) it else "$it/" }
}
