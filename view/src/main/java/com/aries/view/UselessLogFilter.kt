/*
 * Registers a logback turbo filter that drops a few known Jetty, Jasper and Tomcat scanning
 * messages, matched by exact logger name and message prefix.
 */
package com.aries.view

import ch.qos.logback.classic.Level
import ch.qos.logback.classic.Logger
import ch.qos.logback.classic.LoggerContext
import ch.qos.logback.classic.turbo.TurboFilter
import ch.qos.logback.core.spi.FilterReply
import org.slf4j.LoggerFactory
import org.slf4j.Marker

object UselessLogFilter {

    private val uselessNameAndPrefix = listOf(
        "org.eclipse.jetty.server.handler.ContextHandler.ROOT" to "Warning: No org.apache.tomcat.JarScanner set",
        "org.apache.jasper.servlet.TldScanner" to "At least one JAR was scanned for TLDs yet contained no TLDs",
        "org.apache.tomcat.util.scan.StandardJarScanner" to "Failed to scan",
    )

    fun add() {
        val context = LoggerFactory.getILoggerFactory() as LoggerContext
        context.addTurboFilter(object : TurboFilter() {
            override fun decide(marker: Marker?, logger: Logger, level: Level, format: String?, params: Array<out Any>?, t: Throwable?): FilterReply {
                // A null format cannot match a prefix, so the event is left to the other filters.
                format ?: return FilterReply.NEUTRAL

                val loggerName = logger.name
                // The check uses the raw format pattern, not the rendered message, so each prefix
                // must match the unformatted text.
                val isUselessLog = uselessNameAndPrefix.any { (name, prefix) -> loggerName == name && format.startsWith(prefix) }

                return if (isUselessLog) FilterReply.DENY
                else FilterReply.NEUTRAL
            }
        })
    }

}
