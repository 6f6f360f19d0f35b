/*
 * Decorates a JenniferText with a shared hash-to-text cache. searchSession asks the data server
 * (group 570, code 90) only for hashes the cache lacks. textMap merges the wrapped source's texts
 * with cached ones for the requested keys and stores them all back. domainId, request and search
 * pass straight to the wrapped instance without the cache.
 */
package com.aries.view.service.perf

import com.aries.data.command.textdb.TextSearchRequest
import com.aries.view.service.ViewDataIOCommandCaller

import java.util.function.Consumer

import kotlin.Pair

class CachingTextFromDataServer (private val jenniferText: JenniferText, private val cache: MutableMap<Int, String>): JenniferText {
    override fun domainId() = jenniferText.domainId()
    override fun request() = jenniferText.request()

    override fun searchSession(): Long? {
        val request = jenniferText.request()
        val missingTextHashes = request.keys.filterNot { cache.containsKey(it) }
        return ViewDataIOCommandCaller.call(jenniferText.domainId(), 570, 90,
                TextSearchRequest(request.startTime, request.endTime, missingTextHashes, request.type),
                CommandCallTimeout()) as Long?
    }

    /**
     * If a hash exists in both maps, the cached text wins in the returned map, because the right
     * side of + overrides. The cache is also written back after the server results, so it keeps
     * its own entry.
     */
    override fun textMap(session: Long): Map<Int, String> {
        val textFromDataServer = jenniferText.textMap(session)
        val cachedTextHashes = jenniferText.request().keys.filter { cache.containsKey(it) }
        val textsFromCache = cache.filter { cachedTextHashes.contains(it.key) }
        cache.putAll(textFromDataServer)
        cache.putAll(textsFromCache)
        return textFromDataServer + textsFromCache
    }

    override fun search(session: Long, consumer: Consumer<Pair<Int, String>>) = jenniferText.search(session, consumer)
}
