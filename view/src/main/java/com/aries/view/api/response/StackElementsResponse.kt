package com.aries.view.api.response

import com.aries.data.viewdata.PartialResponseBySession

object StackElementsResponse {

    fun of(response: PartialResponseBySession<*>): Map<String, Any> {
        return mapOf(
            "hasNext" to response.hasNext,
            "progress" to response.progress,
            "list" to (response.partialData ?: emptyList<Any>())
        )
    }
}
