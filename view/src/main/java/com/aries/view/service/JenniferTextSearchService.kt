/*
 * Spring service that fetches text maps from data servers, one domain per `get` call.
 * `createSession` stores a processor under a random key in a keeper shared by all sessions. Each
 * call then returns one domain's map and reports more pages until the last domain is reached.
 * `expire` sends a fixed command to each given domain.
 */
package com.aries.view.service

import aries.net.CommandRequest
import com.aries.data.command.PartialResponseProcessor
import com.aries.data.command.textdb.TextSearchRequest
import com.aries.data.viewdata.PartialResponseBySession
import com.aries.data.viewdata.ViewDataSerializer
import com.aries.view.Logger
import com.aries.view.concurrent.SearchSessionKeeper
import com.aries.view.core.nio.DataServerCommandCaller
import com.aries.view.core.nio.DataServerDownException
import com.aries.view.core.nio.DataServerException
import com.aries.view.service.perf.TextFromDataServer
import java.security.SecureRandom
import java.util.Random
import kotlin.math.abs
import org.springframework.stereotype.Service

@Service
class JenniferTextSearchService {
    private val random: Random = SecureRandom()
    private val keeper = SearchSessionKeeper.create<Map<Int, String>, DataServerException>()

    fun createSession(domains: List<Short>, request: TextSearchRequest): String {
        val sessionKey = abs(random.nextLong()).toString()
        keeper.put(sessionKey, object : PartialResponseProcessor<Map<Int, String>, DataServerException> {
            var domainIndex: Int = 0

            override fun process(): PartialResponseBySession<Map<Int, String>> {
                // The domain list must be non-empty, and callers must stop once no further page is
                // reported, or this index goes out of bounds.
                val domain = domains[domainIndex]
                val textFromDataServer = TextFromDataServer(domain, request)
                // `!!` throws a `NullPointerException` if no search session is returned.
                val response = textFromDataServer.searchSession()!!.let {
                    textFromDataServer.textMap(it)
                }

                domainIndex += 1

                // For example, with 3 domains, the second call leaves the index at 2 and reports
                // more pages with progress 2/3.
                return PartialResponseBySession((domainIndex != domains.size),
                        domainIndex.toDouble() / domains.size, response)
            }
        });
        return sessionKey
    }

    fun get(searchSession: String): PartialResponseBySession<Map<Int, String>> {
        try {
            val processor = keeper.getOrNull(searchSession)
                    ?: throw DataServerException(0.toShort(), "invalid service session key")
            return processor.process()
        } catch (e: DataServerDownException) {
            Logger.warn(e.message)
            return PartialResponseBySession(false, 1.0, emptyMap())
        }
    }

    @Throws(DataServerException::class)
    fun expire(domainIds: Array<Short>, key: Long) {
        val expire = CommandRequest(570.toShort(), 92.toByte(), ViewDataSerializer.marshall(key))
        // An exception from one domain stops the loop, so the remaining domains are not sent the
        // command.
        for (domainId in domainIds) {
            DataServerCommandCaller.call(domainId, expire, 30000)
        }
    }
}
