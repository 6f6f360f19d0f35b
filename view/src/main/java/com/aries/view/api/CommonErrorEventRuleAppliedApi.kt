/*
 * Reads or changes the applied flag of the common error event rule for one domain and error type.
 * GET fetches the current rule from the data server and returns its base.applied. PUT parses the
 * body as a Boolean, fetches the current rule again, and replaces only base.applied. It then
 * writes the whole rule back through EventRuleService.setCommonErrorEventRule. Any other method
 * throws BadMethodException.
 */
package com.aries.view.api

import aries.lang.TableHelper
import com.aries.view.core.nio.CommandResponseUtil
import com.aries.view.core.nio.DataServerServiceBySync
import com.aries.view.helper.CommonErrorEventRuleTableParser
import com.aries.view.service.mng.EventRuleService
import com.aries.view.service.mng.NonComparingBaseEventRule
import com.aries.view.service.perf.FastDataServerCallTimeOut

object CommonErrorEventRuleAppliedApi {

    fun process(
        method: String,
        domainId: Short,
        errorType: Short,
        body: String
    ): JsonResponse {

        // The method is compared as the raw request string, so only exactly "GET" and "PUT" match.
        return when (method) {

            "GET" -> JsonResponse(
                currentRuleOf(domainId, errorType).base.applied
            )

            "PUT" -> {

                // A JSON true or false is accepted; any other parsed value fails the cast and
                // throws.
                val applied: Boolean = JsonBodyRequest.from(body) as Boolean

                // Every other field of the rule is copied unchanged from the data server's current
                // state, so PUT sends back the full rule with just the flag changed.
                val new = currentRuleOf(domainId, errorType)
                    .run {

                        copy(base = base.copy(applied = applied))
                    }

                EventRuleService.setCommonErrorEventRule(domainId, errorType, new)

                JsonResponse("OK")
            }

            else -> throw BadMethodException.of(method)
        }
    }

    /**
     * Builds a list request for the single error type and calls the domain's data server
     * synchronously with the fast timeout. It reads the reply as a table and parses it into a
     * rule, returning that rule's commonRule part.
     */
    private fun currentRuleOf(domainId: Short, errorType: Short): NonComparingBaseEventRule {

        return EventRuleService
            .commonErrorEventRuleListRequestOf(shortArrayOf(errorType))
            .let { request ->

                DataServerServiceBySync.call(
                    domainId,
                    request,
                    FastDataServerCallTimeOut.intValue()
                )
            }
            .let { response ->

                CommandResponseUtil
                    .getDataAsTABLE(response)
            }
            .let { data ->

                TableHelper(data)
            }
            .let { table ->

                val recordIndex = 0

                // The request names one error type, so only record 0 of the returned table is
                // parsed.
                CommonErrorEventRuleTableParser
                    .parse(table, recordIndex)
            }
            .commonRule
    }
}
