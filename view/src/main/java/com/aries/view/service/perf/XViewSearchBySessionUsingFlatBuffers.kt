/*
 * Runs one transaction search request against the data server. The condition is serialized with
 * ViewDataSerializer and sent as a CommandRequest to the given domain, and the response bytes are
 * read as a TransactionBySession root.
 */
package com.aries.view.service.perf

import aries.net.CommandRequest

import com.aries.data.viewdata.SearchXViewBySessionSearchCondition
import com.aries.data.viewdata.ViewDataSerializer
import com.aries.protocol.fbs.TransactionBySession
import com.aries.view.core.nio.CommandResponseUtil
import com.aries.view.core.nio.DataServerCommandCaller
import com.aries.view.core.nio.DataServerException

import java.nio.ByteBuffer

object XViewSearchBySessionUsingFlatBuffers {
    @JvmStatic
    @Throws(DataServerException::class)
    fun searchNext(domainId: Short, params: SearchXViewBySessionSearchCondition): TransactionBySession {
        val request = CommandRequest(600.toShort(), 33.toByte(), ViewDataSerializer.marshall(params))
        val response = DataServerCommandCaller.call(domainId, request, 30_000)
        // ByteBuffer.wrap shares the response array instead of copying it, so the returned table
        // reads from that array directly.
        return TransactionBySession.getRootAsTransactionBySession(ByteBuffer.wrap(CommandResponseUtil.getDataAsBytes(response)))
    }
}
