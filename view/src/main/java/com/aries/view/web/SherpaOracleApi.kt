/*
 * Finds the first configured server holding data for a transaction and builds a link to its page
 * of the given type. The server list is read once, lazily, as url and token pairs in configuration
 * order. For each pair, process builds a query, asks existDataByUUID whether the server has
 * matching data, and returns the first hit's url, or null if none match.
 */
package com.aries.view.web

import com.aries.view.Logger
import com.aries.view.config.ConfigValue
import java.text.SimpleDateFormat
import java.util.Date

object SherpaOracleApi {
    // Server urls paired with their access tokens, in configuration order
    private val config: List<Pair<String, String>> by lazy {
        DBMonitoringSolutionUrls.from(ConfigValue.sherpaoracle_server_url).let { urls ->
            ConfigValue.sherpaoracle_access_token.split(",").map { it.trim() }.let { tokens ->
                if (urls.size != tokens.size) Logger.warn("Number of sherpa urls(${urls.size}) and tokens(${tokens.size}) are different. match them.")
                // zip stops at the shorter list, so unmatched urls or tokens are dropped after the
                // warning.
                urls zip tokens
            }
        }
    }

    @JvmStatic
    fun process(type: String, txid: String, seq: Int, name: String, time: Long): String? {
        config.forEach { (url, accessToken) ->
            val queryParam = queryParamOf(txid, seq, time, name, accessToken)
            val existDataByUuidUrl = "${url}doExistDataByUUIDNLogTime.json?${queryParam}"
            // Returns on the first match, so earlier servers take priority.
            if (AnotherServiceController.existDataByUUID(existDataByUuidUrl)) return "${url}${type}.do?${queryParam}"
        }

        return null
    }

    private fun queryParamOf(txid: String, seq: Int, time: Long, name: String, token: String): String {
        // txid must parse as a Long, or NumberFormatException is thrown; it and seq are turned
        // into hex and passed through getBlank with widths 16 and 8.
        val uuid = AnotherServiceController.getBlank(16, java.lang.Long.toHexString(txid.toLong())) +
            AnotherServiceController.getBlank(8, Integer.toHexString(seq))

        // Formats the day using the JVM default time zone.
        val logTime = SimpleDateFormat("yyyyMMdd").format(Date(time))
        return "instanceName=$name&uuid=${uuid}&accessToken=$token&logTime=$logTime"
    }
}
