package com.aries.view.core.nio

import aries.net.CommandRequest

/** Sends a command to a domain's data server; the answer is read from the returned future. */
interface CommandCaller {
    @Throws(DataServerException::class)
    fun send(domainId: Short, request: CommandRequest, timeout: Int): DataServerCommandResponseFuture
}

class DataServerCommandCallerV2 : CommandCaller {
    override fun send(domainId: Short, request: CommandRequest, timeout: Int): DataServerCommandResponseFuture =
        DataServerServiceByFuture.call(domainId, request, timeout)
}
