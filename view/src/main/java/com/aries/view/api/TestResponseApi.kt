package com.aries.view.api

/** /api-v2/test-response: echoes the request, to check that the API answers (no authorization needed). */
object TestResponseApi {
    fun process(request: ApiV2.Request): JsonResponse = JsonResponse(
        mapOf(
            "method" to request.method,
            "subPath" to request.subPath,
            "query" to request.query,
            "authorized" to request.authorized
        )
    )
}
