/*
 * Removes one profile save limit setting, chosen by its sequence number, with a synchronous data
 * server call.
 */
package com.aries.view.service.perf

import aries.net.CommandRequest

import com.aries.data.viewdata.ViewDataSerializer
import com.aries.view.core.nio.DataServerServiceBySync

object ProfileSaveLimitSettingRemoveApi {
    fun process(domainId: Short, sequence: Int): Boolean{
        // command 630 / detail -24: remove a profile save limit setting
        val response = DataServerServiceBySync.call(domainId,
            CommandRequest(
                630.toShort(),
                (-24).toByte(),
                ViewDataSerializer.marshall(sequence)),
            FastDataServerCallTimeOut.intValue()
        )
        // The body is deserialized straight into the Boolean return value, and a missing body
        // makes !! throw.
        return ViewDataSerializer.unmarshall(response.nullableBody!!)
    }
}
