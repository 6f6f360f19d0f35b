package com.aries.view.api

/** /api-v2/manage/rule/{domainId}/error/..., .../metric/{groupType}, .../comparing/{groupType} */
object RuleApi {
    fun process(method: String, subPath: List<String>, body: String): ApiV2Response {
        val domainId = RequiredPath.shortFrom(subPath, 0)
        return when (val kind = RequiredPath.stringFrom(subPath, 1)) {
            "error" -> ErrorEventRuleApi.process(method, domainId, subPath.drop(2), body)
            "metric" -> onlyGet(method) { MetricEventRuleApi.process(domainId, subPath.drop(2)) }
            "comparing" -> onlyGet(method) { ComparingEventRuleApi.process(domainId, subPath.drop(2)) }
            else -> throw NotFoundException.of(kind)
        }
    }

    private fun onlyGet(method: String, get: () -> ApiV2Response): ApiV2Response =
        if (method == "GET") get() else throw BadMethodException.of(method)
}
