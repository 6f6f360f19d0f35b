/*
 * Describes a text search source: its domain, its search request, an optional session, and the
 * id-to-text pairs of a session, read either as a whole map or streamed to a consumer.
 */
package com.aries.view.service.perf

import com.aries.data.command.textdb.TextSearchRequest
import java.util.function.Consumer

interface JenniferText {

    fun domainId(): Short
    fun request(): TextSearchRequest
    fun searchSession(): Long?
    fun textMap(session: Long): Map<Int, String>
    fun search(session: Long, consumer: Consumer<Pair<Int, String>>)

    /**
     * Test double that answers every call with fixed values: domain 1000, session 1, and a fixed
     * request.
     */
    class FakeJenniferText : JenniferText {

        val sessionId: Long = 1L

        override fun domainId(): Short = 1000
        override fun searchSession(): Long = sessionId
        override fun textMap(session: Long): Map<Int, String> =
            mapOf(1 to "A", 2 to "B")

        override fun search(session: Long, consumer: Consumer<Pair<Int, String>>) {
            // Ignores the session argument and always streams its own fixed entries, first (1,
            // "A") and then (2, "B").
            textMap(sessionId).forEach { consumer.accept(it.key to it.value) }
        }

        override fun request(): TextSearchRequest {
            return TextSearchRequest(1L, 2L, listOf(1, 2), 4)
        }
    }
}
