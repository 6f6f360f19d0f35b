/*
 * Lists a domain's profile save limit settings with one synchronous data server call whose body is
 * a serialized null. Each returned entry is flattened into a map for the view.
 */
package com.aries.view.service.perf

import aries.net.CommandRequest

import com.aries.data.viewdata.OidInclusiveProfileSaveLimitAndSequence
import com.aries.data.viewdata.ViewDataSerializer
import com.aries.view.core.nio.DataServerServiceBySync

object ProfileSaveLimitSettingListApi {

    fun process(domainId: Short): List<Map<String, Any>>{
        // command 630 / detail -21: list profile save limit settings
        val response = DataServerServiceBySync.call(domainId,
            CommandRequest(
                630.toShort(),
                (-21).toByte(),
                ViewDataSerializer.marshall(null)),
            FastDataServerCallTimeOut.intValue()
        )
        // A response without a body makes !! throw.
        val list: List<OidInclusiveProfileSaveLimitAndSequence> =
            ViewDataSerializer.unmarshall(response.nullableBody!!)
        // Each entry becomes a map with the keys seq, timeLimit, lineLimit and oids, taken from
        // its nested setting; an empty server list gives an empty result.
        return list.map{ mapOf(
            "seq" to it.sequence,
            "timeLimit" to it.oidInclusiveSetting.setting.timeLimit,
            "lineLimit" to it.oidInclusiveSetting.setting.lineLimit,
            "oids" to it.oidInclusiveSetting.oids
        )}
    }
}
