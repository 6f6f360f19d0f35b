/*
 * Adds a profile save limit setting with one synchronous data server call. It packs the time
 * limit, line limit and target oids into one serialized value and sends it with the fast timeout.
 * The reply lists the oids the server could not apply.
 */
package com.aries.view.service.perf

import aries.net.CommandRequest

import com.aries.data.viewdata.OidInclusiveProfileSaveLimit
import com.aries.data.viewdata.ProfileSaveLimitSetting
import com.aries.data.viewdata.ViewDataSerializer
import com.aries.view.core.nio.DataServerServiceBySync

object ProfileSaveLimitSettingAddApi {

    fun process(domainId: Short, timeLimit: Long, lineLimit: Int, oidList: IntArray): Boolean{
        val param = OidInclusiveProfileSaveLimit(
            ProfileSaveLimitSetting(timeLimit, lineLimit), oidList.toList())
        // command 630 / detail -22: add a profile save limit setting
        val response = DataServerServiceBySync.call(domainId,
            CommandRequest(
                630.toShort(),
                (-22).toByte(),
                ViewDataSerializer.marshall(param)),
            FastDataServerCallTimeOut.intValue()
        )
        // The response must carry a body, or !! throws. The result is true only when no oid
        // failed: an empty list gives true, while a list such as [12] gives false.
        val failedOidList = ViewDataSerializer.unmarshall<List<*>>(response.nullableBody!!)
        return failedOidList.isEmpty()
    }
}
