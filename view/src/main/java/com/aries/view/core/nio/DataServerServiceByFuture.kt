package com.aries.view.core.nio

import aries.net.CommandRequest
import aries.net.CommandResponse
import aries.nio.BlockingRequestUtil
import aries.nio.FairPriority
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

object DataServerServiceByFuture {
    @Throws(DataServerException::class)
    fun call(domainId: Short, request: CommandRequest, timeout: Int): DataServerCommandResponseFuture {
        val targetAndDescription = DataServerCommandCaller.targetAndConnectionDescriptionOf(domainId)
        val future = BlockingRequestUtil.send(request, timeout, targetAndDescription.first, FairPriority.ONE)
        return DataServerCommandResponseFuture {
            DataServerCommandCaller.responseByFuture(domainId, request, timeout, future, targetAndDescription.second)
        }
    }
}

object DataServerServiceBySync {
    @Throws(DataServerException::class)
    fun call(domainId: Short, request: CommandRequest, timeout: Int): CommandResponse =
        DataServerServiceByFuture.call(domainId, request, timeout).get()
}

object SuspendedDataServerService {
    @Throws(DataServerException::class)
    suspend fun call(domainId: Short, request: CommandRequest, timeout: Int): CommandResponse =
        withContext(Dispatchers.IO) { DataServerServiceBySync.call(domainId, request, timeout) }
}
