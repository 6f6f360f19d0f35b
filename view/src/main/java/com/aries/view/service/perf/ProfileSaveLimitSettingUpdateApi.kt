/*
 * Replaces the limits and oid list of the setting with the given sequence using one synchronous
 * data server call. It builds the same payload as the add operation, wrapped together with the
 * sequence.
 */
package com.aries.view.service.perf

import aries.net.CommandRequest

import com.aries.data.viewdata.OidInclusiveProfileSaveLimit
import com.aries.data.viewdata.OidInclusiveProfileSaveLimitAndSequence
import com.aries.data.viewdata.ProfileSaveLimitSetting
import com.aries.data.viewdata.ViewDataSerializer
import com.aries.view.core.nio.DataServerServiceBySync

object ProfileSaveLimitSettingUpdateApi {
    /**
     * The argument order differs from the add call, because oidList comes before lineLimit here,
     * so callers must not swap them.
     */
    fun process(domainId: Short, seq: Int, timeLimit: Long, oidList: IntArray, lineLimit: Int): Boolean{
        val param = OidInclusiveProfileSaveLimitAndSequence(
            seq,
            OidInclusiveProfileSaveLimit(
                ProfileSaveLimitSetting(timeLimit, lineLimit),
                oidList.toList()
            )
        )
        // command 630 / detail -23: update a profile save limit setting
        val response = DataServerServiceBySync.call(domainId,
            CommandRequest(
                630.toShort(),
                (-23).toByte(),
                ViewDataSerializer.marshall(param)),
            FastDataServerCallTimeOut.intValue()
        )
        // The result is true only when the server reports no failed entries; a missing body
        // throws.
        val failedList = ViewDataSerializer.unmarshall<List<*>>(response.nullableBody!!)
        return failedList.isEmpty()
    }
}
