/*
 * Resolves integer text keys to strings through the data server in two steps. First, searchSession
 * sends the TextSearchRequest and returns a session id, or null. Then search pulls TextBySession
 * pages for that session and hands each key/value pair to a consumer, while textMap collects those
 * pairs into a HashMap. foundKeys holds every key seen by search on this instance, and it is what
 * lets the page loop stop early.
 */
package com.aries.view.service.perf

import aries.net.CommandRequest

import com.aries.data.command.textdb.TextSearchRequest
import com.aries.data.viewdata.ViewDataSerializer
import com.aries.protocol.fbs.TextBySession
import com.aries.protocol.fbs.TextBySessionSerializer
import com.aries.view.core.nio.CommandResponseUtil
import com.aries.view.core.nio.DataServerCommandCaller
import com.aries.view.service.ViewDataIOCommandCaller

import java.util.function.Consumer

class TextFromDataServer(private val domainId: Short, private val request: TextSearchRequest) : JenniferText {
    private val foundKeys: MutableList<Int> = ArrayList()

    override fun domainId(): Short {
        return domainId
    }

    override fun request(): TextSearchRequest {
        return request
    }

    override fun searchSession(): Long? {
        return ViewDataIOCommandCaller.call(domainId, 570.toShort(), 90.toByte(), request, CommandCallTimeout()) as Long?
    }

    override fun textMap(session: Long): HashMap<Int, String> {
        val map = HashMap<Int, String>()
        search(session) { (first, second) -> map[first] = second }
        return map
    }

    override fun search(session: Long, consumer: Consumer<Pair<Int, String>>) {
        // Fetch pages until the server reports completion or every requested key has been seen
        do {
            texts(session).let {
                (0 until it.textsLength()).forEach { index ->
                    val text = it.texts(index)
                    consumer.accept(text.key() to text.value())
                    foundKeys.add(text.key())
                }
                // This check runs only after a page is consumed, so at least one page is always
                // fetched, even for an empty key list where foundAll is already true.
                if (it.complete() || foundAll()) return
            }
        } while (true)
    }

    /**
     * Compares counts only, so requesting keys 1, 2, 3 and receiving 1, 1, 2 counts as all found.
     */
    private fun foundAll(): Boolean {
        return foundKeys.size == request.keys.size
    }

    private fun texts(session: Long): TextBySession = DataServerCommandCaller.call(domainId, CommandRequest(570.toShort(), 91.toByte(), ViewDataSerializer.marshall(session)), 30_000).let { response -> TextBySessionSerializer.unmarshall(CommandResponseUtil.getDataAsBytes(response)) }
}
