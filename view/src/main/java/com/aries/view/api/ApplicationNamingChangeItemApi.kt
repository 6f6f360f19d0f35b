/*
 * Accepts only the path method/<description>/return/java/put and otherwise fails a check. It
 * stores a naming setting for the described method through
 * ProfileServiceImpl.callSetServiceNamingSetting, using fixed kind codes and the instance OIDs
 * from the query. It answers "OK" once that call returns.
 */
package com.aries.view.api

import com.aries.view.service.perf.ProfileServiceImpl

object ApplicationNamingChangeItemApi {

    fun process(subPath: List<String>, domainId: Short, query: Map<String, String>): JsonResponse {

        check(subPath[0] == "method")

        val methodDescription = subPath[1]

        check(subPath[2] == "return")

        val portKindCode = 0x16.toByte()

        check(subPath[3] == "java")

        val platformKindCode = 0x01.toByte()

        check(subPath[4] == "put")

        val instanceOidList = InstanceOidListParam
            .from(query)
            .toIntArray()

        // The method list from the query must be empty; any entries throw IllegalStateException
        // before the service is called.
        val methodList = MethodListParam
            .from(query)
            .toTypedArray()
            .also { check(it.isEmpty()) }

        ProfileServiceImpl.callSetServiceNamingSetting(
            domainId,
            0x0b.toByte(),
            0x01.toByte(),
            platformKindCode,
            methodDescription,
            portKindCode,
            methodList,
            null,
            instanceOidList
        )

        return JsonResponse("OK")
    }
}
