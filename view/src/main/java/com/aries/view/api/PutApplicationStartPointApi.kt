/*
 * Registers a start point for one named class in a domain, using instance ids and methods from the
 * query, and answers "OK".
 */
package com.aries.view.api

object PutApplicationStartPointApi {

    fun process(domainId: Short, subPath: List<String>, query: Map<String, String>): JsonResponse {
        // Any path other than class/<name> fails here with IllegalStateException.
        check(subPath[0] == "class")
        val name = subPath[1]
        val instanceOidList = InstanceOidListParam.from(query).toIntArray()
        val methods = MethodListParam.from(query).toTypedArray()
        SpringContext.profileService.setServiceStartPoint(
            domainId, false, 30, name, 1,
            instanceOidList,
            methods
        )
        return JsonResponse("OK")
    }

}
