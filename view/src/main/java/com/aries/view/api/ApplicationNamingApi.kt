/*
 * Accepts a subPath shaped as ?/?/<domainId>/change/item/... and forwards the segments after
 * "item", with the domain and query, to ApplicationNamingChangeItemApi.
 */
package com.aries.view.api

object ApplicationNamingApi {

    fun process(request: ApiV2.Request): JsonResponse {

        // A non-numeric domain throws NumberFormatException. A too-short path throws
        // IndexOutOfBoundsException, and a wrong literal fails check with IllegalStateException.
        val domainId = request.subPath[2].toShort()

        check(request.subPath[3] == "change")

        check(request.subPath[4] == "item")

        return ApplicationNamingChangeItemApi.process(
            subPath = request.subPath.drop(5),
            domainId = domainId,
            query = request.query
        )
    }
}
