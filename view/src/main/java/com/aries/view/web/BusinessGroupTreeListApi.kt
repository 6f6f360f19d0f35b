package com.aries.view.web

import com.aries.view.Logger
import com.aries.view.api.SpringContext
import com.aries.view.core.nio.DataServerException
import com.aries.view.service.perf.CommandCallTimeout
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.runBlocking

/** The business group trees of several domains in one tree, each domain a parent node (a domain that does not answer has no children). */
object BusinessGroupTreeListApi {
    fun process(sids: ShortArray): List<Map<String, Any>> {
        val tables = runBlocking {
            sids.map { sid ->
                async {
                    try {
                        SuspendedBusinessService.groupTreeList(sid, CommandCallTimeout())
                    } catch (e: DataServerException) {
                        Logger.warn(e)
                        null
                    }
                }
            }.awaitAll()
        }
        val result = ArrayList<Map<String, Any>>()
        sids.forEachIndexed { i, sid ->
            val domain = SpringContext.domainService.get(sid) ?: return@forEachIndexed
            BusinessGroupTreeListApiHelper.addNodeToResult(i, sid, domain, tables[i], result)
        }
        return result
    }
}
