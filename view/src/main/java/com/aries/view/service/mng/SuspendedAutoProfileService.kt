/*
 * Fetches, stores and deletes auto-profile settings on a data server for one domain, suspending
 * while each call is in flight. Every method follows the same steps: it marshals its argument with
 * JavaObjectSerializer, wraps it in a CommandRequest, and awaits SuspendedDataServerService.call
 * using the timeout's int value. The two read methods unmarshal the response's nullable body, and
 * the two write methods discard the response.
 */
package com.aries.view.service.mng

import aries.net.CommandRequest
import aries.net.CommandResponse

import com.aries.data.util.JavaObjectSerializer
import com.aries.data.viewdata.AutoProfileSetting
import com.aries.view.core.nio.SuspendedDataServerService
import com.aries.view.service.perf.DataServerCallTimeoutMillis

// Auto-profile requests use command 734; sub-commands 1-4 are get all, get, put and delete.
object SuspendedAutoProfileService {

    suspend fun getAllConfigs(domainId: Short, timeout: DataServerCallTimeoutMillis): List<AutoProfileSetting> {
        // Get-all takes no argument, so a marshalled null serves as the request body.
        val requestBody = JavaObjectSerializer.marshall(null)
        val request = CommandRequest(734.toShort(), 1.toByte(),requestBody)
        val resp: CommandResponse = SuspendedDataServerService.call(domainId, request, timeout.intValue())
        // The type argument only tells unmarshall what to cast to; nothing here checks the body
        // against it.
        return JavaObjectSerializer.unmarshall<List<AutoProfileSetting>>(resp.nullableBody)
    }

    suspend fun getSetting(domainId: Short, instanceOid: Int, timeout: DataServerCallTimeoutMillis): AutoProfileSetting {
        val requestBody = JavaObjectSerializer.marshall(instanceOid)
        val request = CommandRequest(734.toShort(), 2.toByte(),requestBody)
        val resp: CommandResponse = SuspendedDataServerService.call(domainId, request, timeout.intValue())
        return JavaObjectSerializer.unmarshall<AutoProfileSetting>(resp.nullableBody)
    }

    suspend fun putSetting(domainId: Short, setting: AutoProfileSetting, timeout: DataServerCallTimeoutMillis) {
        val requestBody = JavaObjectSerializer.marshall(setting)
        val request = CommandRequest(734.toShort(), 3.toByte(),requestBody)
        // The response is not read, so returning normally from call is all the caller learns.
        SuspendedDataServerService.call(domainId, request, timeout.intValue())
    }

    suspend fun deleteSetting(domainId: Short, instanceOid: Int, timeout: DataServerCallTimeoutMillis) {
        val requestBody = JavaObjectSerializer.marshall(instanceOid)
        val request = CommandRequest(734.toShort(), 4.toByte(),requestBody)
        SuspendedDataServerService.call(domainId, request, timeout.intValue())
    }

}
