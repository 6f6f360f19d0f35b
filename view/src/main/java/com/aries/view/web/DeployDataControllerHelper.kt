package com.aries.view.web

import com.aries.view.core.nio.DataServerException
import com.aries.view.service.perf.DeployDataServiceImplHelper
import com.aries.view.websocket.ViewServerCoroutineScope
import kotlinx.coroutines.async
import kotlinx.coroutines.runBlocking
import org.json.JSONObject

object DeployDataControllerHelper {
    @Throws(DataServerException::class)
    suspend fun getDeployList(sid: Short, stime: Long, etime: Long, oidList: List<Int>, timeout: Int): List<@JvmSuppressWildcards Map<String, Any>> =
        DeployDataServiceImplHelper.searchRangeDeployList(sid, stime, etime, emptyList(), null, oidList, timeout)

    /** @param search domain id -> instance oids (see [DeployDataController.oidListFrom]); [result] gets the deploy events of all. */
    @Throws(DataServerException::class)
    fun fillDeployListAll(sids: Array<String>, stime: Long, etime: Long, search: JSONObject, result: MutableList<Map<String, Any>>) {
        val lists = sids.map { key ->
            val sid = key.toShort()
            val oidList = DeployDataController.oidListFrom(search.getJSONArray(key))
            DeployDataController.listCache.retain(listOf(sid, stime, etime, oidList)) {
                ViewServerCoroutineScope.async { getDeployList(sid, stime, etime, oidList, 30000) }
            }
        }
        runBlocking { lists.forEach { result.addAll(it.await()) } }
    }
}
