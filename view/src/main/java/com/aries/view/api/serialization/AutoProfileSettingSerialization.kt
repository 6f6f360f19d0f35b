package com.aries.view.api.serialization

import com.aries.data.viewdata.AutoProfileSetting
import org.json.JSONObject

/** The Open API (v2) JSON form of an auto profile setting. */
object AutoProfileSettingSerialization {

    fun marshall(setting: AutoProfileSetting): JSONObject =
        JSONObject()
            .put("instanceOid", setting.instanceOid)
            .put("enabled", setting.enabled)
            .put("transactionElapsedTime", setting.transactionElapsedTime)
            .put("methodElapsedTime", setting.methodElapsedTime)
            .put("samplingInterval", setting.samplingInterval)

    /** For PUT bodies: the same keys as [marshall]. */
    fun unmarshall(json: JSONObject): AutoProfileSetting =
        AutoProfileSetting(
            json.getInt("instanceOid"),
            json.getBoolean("enabled"),
            json.getInt("transactionElapsedTime"),
            json.getInt("methodElapsedTime"),
            json.getInt("samplingInterval")
        )
}
