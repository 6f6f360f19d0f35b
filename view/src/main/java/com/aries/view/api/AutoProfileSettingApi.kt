/*
 * Routes auto-profile requests whose subPath starts with a domain id. GET with no further segments
 * lists all settings, and GET with more segments fetches the one they name. PUT stores the body,
 * DELETE removes the setting named by the remaining segments, and any other method throws
 * NotFoundException.
 */
package com.aries.view.api

object AutoProfileSettingApi {

    fun process(method: String, subPath: List<String>, body: String): ApiV2Response {

        // The domain id is parsed before dispatch, so it is required for every method.
        val domainId = RequiredPath.shortFrom(subPath, 0)

        return when (HttpMethod.wrap(method)) {

            HttpMethod.GET -> {

                if (subPath.drop(1).isEmpty()) {

                    GetAutoProfileSettingListApi.process(domainId)
                }
                else {

                    GetAutoProfileSettingApi.process(domainId, subPath.drop(1))
                }
            }

            HttpMethod.PUT -> PutAutoProfileSettingApi.process(domainId, body)

            HttpMethod.DELETE -> DeleteAutoProfileSettingApi.process(domainId, subPath.drop(1))

            else -> throw NotFoundException.of(subPath.first())
        }
    }
}
