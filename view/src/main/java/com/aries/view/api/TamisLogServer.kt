package com.aries.view.api

/**
 * The third-party (TAMIS) log server of the setting tamis_log_server: "HOST:PORT,TOKEN" or
 * "HOST:PORT,TOKEN,SHIFT_HOURS" (hours added to the times sent; without it they are sent as UTC).
 * An empty setting turns the third-party log off.
 */
object TamisLogServer {
    data class Config(val hostPort: String, val authToken: String, val shiftHour: Int?)

    private var current: Config? = null

    val config: Config?
        @JvmName("currentConfig") get() = current

    fun getConfig(): Config? = current

    fun setConfig(setting: String) {
        val parts = setting.split(",").map { it.trim() }
        current = if (parts.size < 2 || parts[0].isEmpty() || parts[1].isEmpty()) null
        else Config(parts[0], parts[1], parts.getOrNull(2)?.toIntOrNull())
    }
}
