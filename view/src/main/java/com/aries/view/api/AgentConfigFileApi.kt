/*
 * Serves an agent's config files through the API: process reads a domain id and an instance id
 * from the path, then either lists the files or returns one file's bytes for download. Both
 * branches send their command through the shared caller. The caller passes 170 as the first-level
 * command, turns every result code other than 1 into an ApiException, and casts the payload to the
 * type the call site expects.
 */
package com.aries.view.api

import aries.core.SystemOidUtil
import com.aries.data.viewdata.AgentCommandCallResponse
import com.aries.data.viewdata.AgentConfigFile
import com.aries.data.viewdata.GetAgentConfigFileRequest
import com.aries.view.service.ViewDataIOCommandCaller
import com.aries.view.service.perf.CommandCallTimeout

object AgentConfigFileApi {
    var caller: Caller = object : Caller {
        override fun <O> call(domainId: Short, level2: Byte, param: Any): O {
            val it = ViewDataIOCommandCaller
                .call(domainId, 170.toShort(), level2, param, CommandCallTimeout()) as AgentCommandCallResponse
            // Result code 1 is success; every other code is an agent-side failure
            when (val code = it.resultCode.toInt()) {
                1 -> Unit
                2 ->
                    throw ApiException("The agent is not alive")
                3 ->
                    throw ApiException("The agent does not support this feature")
                4 ->
                    throw ApiException("The agent has a problem. see the agent's log")
                5 ->
                    throw ApiException("Requested data is not available in the agent.")
                else ->
                    throw ApiException("Unknown failure. code=$code")
            }
            // The cast is unchecked, so a payload of another type fails with ClassCastException at
            // the call site, for example when processList assigns it, not here.
            @Suppress("UNCHECKED_CAST")
            return it.response as O
        }
    }
    /**
     * subPath holds a domain id, an instance id and an optional file name: ["5", "12"] lists the
     * files, while ["5", "12", "a.conf"] fetches one. Fewer than two entries or a non-numeric id
     * throws, and entries past the third are ignored.
     */
    fun process(subPath: List<String>): ApiV2Response {
        val domainId = subPath[0].toShort()
        val instanceOid = SystemOidUtil.toOid(subPath[1].toShort())
        return if (subPath.size == 2) {
            processList(domainId, instanceOid)
        } else {
            processContent(domainId, instanceOid, subPath[2])
        }
    }
    private fun processList(domainId: Short, instanceOid: Int): JsonResponse {
        // Command 32 lists the agent's config files
        val list: Iterable<AgentConfigFile> = caller.call(domainId, 32.toByte(), instanceOid)
        // Each file becomes a four-key map, and an empty list gives an empty result.
        val result = list.map {
            mapOf(Pair("name", it.name), Pair("path", it.path), Pair("length", it.length), Pair("lastModified", it.lastModified))
        }
        return JsonResponse(result)
    }

    private fun processContent(domainId: Short, instanceOid: Int, fileName: String): DownloadResponse {
        // Command 33 fetches the content of one config file
        val it: ByteArray = caller.call(domainId, 33.toByte(),
            GetAgentConfigFileRequest(instanceOid, fileName)
        )
        // The requested file name is also used as the download name.
        return DownloadResponse(fileName, it)
    }

    interface Caller {
        fun <O> call(domainId: Short, level2: Byte, param: Any): O
    }
}
