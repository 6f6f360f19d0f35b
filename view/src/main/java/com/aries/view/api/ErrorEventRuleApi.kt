/*
 * Routes error event rule calls by sub path. An empty path lists the domain's rules. Otherwise the
 * first segment names an error type and is turned into its short key. The next segment then picks
 * the applied-rule handler or the individual-setting handler, which gets the remaining path.
 */
package com.aries.view.api

import aries.def.ErrorTypeDef

object ErrorEventRuleApi {

    fun process(method: String, domainId: Short, subPath: List<String>, body: String): ApiV2Response =
        when {
            subPath.isEmpty() -> GetErrorEventRuleListApi.process(domainId)
            else -> processForErrorType(
                method, domainId,
                errorTypeFrom(subPath[0]), subPath.drop(1),
                body
            )
        }

    private fun processForErrorType(
        method: String,
        domainId: Short,
        errorType: Short,
        subPath: List<String>,
        body: String
    ): ApiV2Response =
        when (val name = RequiredPath.stringFrom(subPath, 0)) {
            "applied" -> CommonErrorEventRuleAppliedApi.process(method, domainId, errorType, body)
            "individual-setting" -> IndividualErrorEventRuleApi.process(
                method, domainId, errorType, subPath.drop(1),
                body
            )
            else -> throw NotFoundException.of(name)
        }

    /**
     * A short key of 0 from ErrorTypeDef.names is treated as an unknown name and raises
     * BadRequestException.
     */
    fun errorTypeFrom(errorTypeString: String) =
        ErrorTypeDef.names.getShortKey(errorTypeString)
            .takeUnless { it == 0.toShort() }
            ?: throw BadRequestException.of("invalid type ($errorTypeString)")
}
