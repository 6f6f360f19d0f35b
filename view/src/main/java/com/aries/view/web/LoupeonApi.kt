package com.aries.view.web

import com.aries.view.Logger
import com.aries.view.config.ConfigValue
import java.net.URLEncoder

/** The Loupeon page of a SQL (by the guid the agent gave it), on the first configured server that holds it. */
object LoupeonApi {
    private val config: List<Pair<String, String>> by lazy {
        val urls = DBMonitoringSolutionUrls.from(ConfigValue.loupeon_server_url)
        val tokens = ConfigValue.loupeon_access_token.orEmpty().split(",").map { it.trim() }
        if (urls.size != tokens.size) Logger.warn("Number of loupeon urls(${urls.size}) and tokens(${tokens.size}) are different. match them.")
        urls zip tokens
    }

    fun process(name: String, guid: String): String? {
        config.forEach { (url, accessToken) ->
            val queryParam = "instanceName=${URLEncoder.encode(name, "UTF-8")}&guid=${URLEncoder.encode(guid, "UTF-8")}&accessToken=$accessToken"
            if (AnotherServiceController.existDataByUUID("${url}doExistDataByGuid.json?$queryParam")) return "${url}sqlDetail.do?$queryParam"
        }
        return null
    }
}
