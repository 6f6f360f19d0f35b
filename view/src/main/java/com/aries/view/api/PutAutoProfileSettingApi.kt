package com.aries.view.api

import com.aries.data.viewdata.AutoProfileSetting
import com.aries.view.api.serialization.AutoProfileSettingSerialization
import com.aries.view.service.mng.SuspendedAutoProfileService
import com.aries.view.service.perf.FastDataServerCallTimeOut
import kotlinx.coroutines.runBlocking
import org.json.JSONException
import org.json.JSONObject

/** PUT /api-v2/manage/auto-profile/{domainId} with a setting in the JSON form of GET. */
object PutAutoProfileSettingApi {
    var put: (Short, AutoProfileSetting) -> Unit = { domainId, setting ->
        runBlocking { SuspendedAutoProfileService.putSetting(domainId, setting, FastDataServerCallTimeOut) }
    }

    fun process(domainId: Short, body: String): ApiV2Response {
        val setting = try {
            AutoProfileSettingSerialization.unmarshall(JSONObject(body))
        } catch (e: JSONException) {
            throw BadRequestException.of("invalid auto profile setting (${e.message})")
        }
        put(domainId, setting)
        return JsonResponse("OK")
    }
}
