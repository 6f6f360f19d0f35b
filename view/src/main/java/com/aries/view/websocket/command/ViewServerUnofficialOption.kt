/*
 * Reads unofficial boolean options once, when the object is initialized, from system properties
 * under a fixed prefix, and logs a warning whenever one is set. An absent property, or any value
 * other than "true" in any case, gives false.
 */
package com.aries.view.websocket.command

import com.aries.view.Logger

object ViewServerUnofficialOption {
    val enableSlowDomainDisconnector : Boolean =
        valueFromProperty("11st")?.toBoolean() ?: false

    val useAgentTimeForXView : Boolean =
        valueFromProperty("use.agent.time.on.xview")?.toBoolean() ?: false

    private fun valueFromProperty(postfix : String) : String? {
        val key = "jennifer.unofficial.${postfix}"
        return System.getProperty(key)?.also {
            Logger.warn("unofficial option applied. key=${key}, value=${it}")
        }
    }
}
