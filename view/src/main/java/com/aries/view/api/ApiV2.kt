/*
 * Routes an API request by its path segments to the handler for that resource and returns that
 * handler's response. The test-response and bad-response routes are served without checking
 * authorization; every other route first requires request.authorized and otherwise returns a 401
 * message. A NotOkResponseException becomes a message response with its own status code. Any other
 * Throwable goes to Failure.process, including index or number-format errors from short paths or
 * bad ids.
 */
package com.aries.view.api

import org.springframework.http.HttpStatus

object ApiV2 {
    /**
     * Holds the HTTP method, the path split into segments, the query parameters, whether the
     * request is authorized, the raw body and the session user, if there is one.
     */
    data class Request constructor(
        val method: String,
        val subPath: List<String>,
        val query: Map<String, String>,
        val authorized: Boolean,
        val body: String,
        val user: UserInSession?)
    fun process(request: Request): ApiV2Response {
        try {
            // An empty subPath throws IndexOutOfBoundsException here, and the Throwable handler
            // passes it to Failure.process.
            when (request.subPath[0]) {
                "test-response" -> {
                    // test-response accepts only GET; any other method raises BadMethodException.
                    when (request.method) {
                        "GET" -> return TestResponseApi.process(request)
                        else -> throw BadMethodException.of(request.method)
                    }
                }
                "bad-response" -> throw BadRequestException.of("bad")
                else -> {
                    if (!request.authorized) {
                        // This check comes after the open routes, so those two routes never reach
                        // it.
                        return MessageResponse(HttpStatus.UNAUTHORIZED, "unauthorized")
                    }
                    // Most branches pass subPath.drop(n), so each handler sees only the segments
                    // after its own prefix; for example, agent-config-file/5/12 reaches
                    // AgentConfigFileApi as ["5", "12"].
                    when (request.subPath[0]) {
                        "auth-test" -> return JsonResponse("OK")
                        "manage" -> return when(request.subPath[1]) {
                            "domain" -> return when(request.subPath[2]) {
                                "list" -> GetDomainListApi.process()
                                "put" -> PutDomainSettingApi.process(request.query)
                                else -> throw NotFoundException.of(request.subPath[2])
                            }
                            "db" -> DBManageApi.process(request.subPath.drop(2), request.query)
                            "rule" -> RuleApi.process(request.method, request.subPath.drop(2), request.body)
                            "application-naming" -> ApplicationNamingApi.process(request)
                            "auto-profile" -> AutoProfileSettingApi.process(request.method, request.subPath.drop(2), request.body)
                            "instance" -> {
                                // manage/instance/{domainId}/list lists the instances. Any other
                                // fourth segment is parsed as an instance id, and the segments
                                // after it go to InstanceApi.
                                val domainId = request.subPath[2].toShort()
                                when(request.subPath[3]) {
                                    "list" -> GetInstanceListApi.process(domainId)
                                    else -> InstanceApi.process(domainId, request.subPath[3].toShort(), request.subPath.drop(4))
                                }
                            }
                            "application-start-point" -> {
                                val domainId = request.subPath[2].toShort()
                                // check throws IllegalStateException unless the fourth segment is
                                // put, so any other verb ends in Failure.process instead of
                                // NotFoundException.
                                check(request.subPath[3] == "put")
                                PutApplicationStartPointApi.process(domainId, request.subPath.drop(4), request.query)
                            }
                            else -> throw NotFoundException.of(request.subPath[1])
                        }
                        "stack-trace-statistic" -> return when (request.subPath[1]) {
                           "top-elements" -> TopStackElementsApi.process(request.subPath.drop(2), request.query)
                           "parent-elements" -> ParentStackElementsApi.process(request.subPath.drop(2), request.query)
                           else -> throw NotFoundException.of(request.subPath[1])
                       }
                        "transaction" -> return when (request.subPath[1]) {
                            "reactor-family" -> ReactorTransactionFamilyApi.process(request.query)
                            else -> throw NotFoundException.of(request.subPath[1])
                        }
                        "agent-config-file" -> return AgentConfigFileApi.process(request.subPath.drop(1))
                        "third-party-log" -> return ThirdPartyLogApi.process(request.subPath.drop(1), request.query)
                        "configuration" -> return JsonResponse(mapOf(
                            "thirdPartyLogEnabled" to (TamisLogServer.config != null)))
                        "my-background-job" -> return MyBackgroundJobApi.process(request.subPath.drop(1), request.user, request.body)
                        "auto-profile" -> return when (request.subPath[1]) {
                            "instance" -> {
                                // Under auto-profile/instance/{domainId}, only list is a route;
                                // any other fourth segment is a NotFoundException.
                                val domainId = request.subPath[2].toShort()
                                when (request.subPath[3]) {
                                    "list" -> GetInstanceListWithAutoProfileFlagApi.process(domainId)
                                    else -> throw NotFoundException.of(request.subPath[3])
                                }
                            }
                            "profiled-method" -> GetAutoProfiledMethodListApi.process(request.subPath.drop(2))
                            else -> throw NotFoundException.of(request.subPath[1])
                        }
                        else -> throw NotFoundException.of(request.subPath[0])
                    }
                }
            }
        } catch (e: NotOkResponseException) {
            // The exception's code becomes the response status and its message becomes the text; a
            // null message would throw from inside this catch.
            return MessageResponse(e.code, e.message!!)
        } catch (t: Throwable) {
            // All other errors go to Failure.process together with the request.
            return Failure.process(request, t)
        }
    }
}
