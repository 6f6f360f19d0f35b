/*
 * Deletes the auto profile setting of one instance: the first path segment becomes an oid, and the
 * suspending service call is run to completion.
 */
package com.aries.view.api

import aries.core.SystemOidUtil
import com.aries.view.service.mng.SuspendedAutoProfileService
import com.aries.view.service.perf.FastDataServerCallTimeOut
import kotlinx.coroutines.runBlocking

object DeleteAutoProfileSettingApi {
  /**
   * Because this is a var, it can be reassigned, and process calls whatever function is current.
   */
  var delete: (Short, Int) -> Unit = { domainId: Short, instanceOid: Int ->
    runBlocking {
      SuspendedAutoProfileService.deleteSetting(domainId, instanceOid, FastDataServerCallTimeOut)
    }
  }

  fun process(domainId: Short, subPath: List<String>): ApiV2Response =
    runBlocking {
      SystemOidUtil.toOid(RequiredPath.shortFrom(subPath, 0))
        .let { delete(domainId, it) }
      JsonResponse("OK")
    }
}
