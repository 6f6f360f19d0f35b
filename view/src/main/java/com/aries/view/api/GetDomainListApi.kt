/*
 * Returns each listed domain as a JSON object holding only its sid under domainId.
 */
package com.aries.view.api

object GetDomainListApi {
    fun process() = JsonResponse(
        data = SpringContext.domainService.list()
            .map { domain -> mapOf(Pair("domainId", domain.sid)) }
    )
}
