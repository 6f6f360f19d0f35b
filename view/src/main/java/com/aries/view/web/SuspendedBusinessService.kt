/*
 * Fetches the business group tree list of a domain from the data server through a suspending call,
 * then parses the reply into a TABLE.
 */
package com.aries.view.web

import aries.lang.NULL
import aries.lang.TABLE
import aries.net.CommandRequest
import aries.net.CommandResponse
import com.aries.view.core.nio.DataServerException
import com.aries.view.core.nio.SuspendedDataServerService
import com.aries.view.service.mng.BusinessServiceImpl
import com.aries.view.service.perf.DataServerCallTimeoutMillis

object SuspendedBusinessService {
    @Throws(DataServerException::class)
    suspend fun groupTreeList(domainId: Short, timeoutMillis: DataServerCallTimeoutMillis): TABLE {
        // The command has code 624 and subcode 12, and its payload is a serialized NULL.
        val request = CommandRequest(624.toShort(), 12.toByte(), NULL().toBytes())
        val response = SuspendedDataServerService.call(domainId, request, timeoutMillis.intValue())
        // Throws ClassCastException if the reply is not a CommandResponse.
        return BusinessServiceImpl.parserGroupTreeListResponse(response as CommandResponse)
    }
}
