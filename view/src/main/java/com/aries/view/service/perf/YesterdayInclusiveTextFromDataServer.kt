/*
 * Wraps another JenniferText and passes every call straight through, except textMap. textMap also
 * looks up keys missing from the wrapped result in a one-day window ending at DateUtil.getDayStart
 * of the requested start time, while search gets no such fallback.
 */
package com.aries.view.service.perf

import aries.util.DateUtil

import com.aries.data.command.textdb.TextSearchRequest

import java.util.function.Consumer

class YesterdayInclusiveTextFromDataServer(private val jenniferText: JenniferText) : JenniferText {
    override fun domainId(): Short {
        return jenniferText.domainId()
    }

    override fun request(): TextSearchRequest {
        return jenniferText.request()
    }

    override fun searchSession(): Long? {
        return jenniferText.searchSession()
    }

    override fun textMap(session: Long): Map<Int, String> {
        jenniferText.textMap(session).let {
            val missingTextHashes = jenniferText.request().keys.filter { key -> !it.containsKey(key) }
            // Kotlin's map plus builds a new map, and on an equal key the yesterday entry wins,
            // though only missing keys are searched.
            return if (missingTextHashes.isNotEmpty()) it + textMapFromYesterday(missingTextHashes) else it
        }
    }

    // Looks up keys not found for the requested day in the whole previous day
    private fun textMapFromYesterday(missingTextHashes: List<Int>): Map<Int, String> {
        // Subtracts 86 400 000 ms, which is 24 hours, so the window runs from this point to 24
        // hours later.
        val yesterdayStartTime = DateUtil.getDayStart(jenniferText.request().startTime) - 86400000L
        TextFromDataServer(jenniferText.domainId(), TextSearchRequest(yesterdayStartTime, yesterdayStartTime + 86400000L, missingTextHashes, jenniferText.request().type)).let {
            // A null session skips the lookup, and the missing keys stay absent from the result.
            it.searchSession()?.let { l -> return it.textMap(l) }
        }
        return emptyMap()
    }

    override fun search(session: Long, consumer: Consumer<Pair<Int, String>>) {
        jenniferText.search(session, consumer)
    }
}
