package com.aries.view.api

/** Requests to the third-party (TAMIS) log server: 20 seconds at most, bodies up to ThirdPartyLogApi.responseLimitInMB. */
object TamisService {
    private const val timeoutSeconds = 20

    /** the status code and the body as text (null when the body is over the limit) */
    fun request(url: String): Pair<Int, String?> {
        val (code, body) = SimpleHttpClient.get(
            SimpleHttpClient.Request(url, timeoutSeconds, ThirdPartyLogApi.responseLimitInMB * 1024L * 1024L))
        return code to body?.toString(Charsets.UTF_8)
    }
}
