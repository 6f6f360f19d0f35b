/*
 * Spring controller that routes GET, POST, PUT and DELETE requests under the ApiV2FirstPathToken
 * prefix to ApiV2.process. It turns the servlet request into an ApiV2.Request and lets the result
 * write the servlet response and return Spring's value. A caller is authorized by a checked
 * session user, or else by an allowed remote IP plus a valid token.
 */
package com.aries.view.api

import com.aries.view.cache.AuthenticationManager
import com.aries.view.domain.LoginUser
import com.aries.view.domain.PermissionDef
import com.aries.view.util.InterceptorUtil
import com.aries.view.web.interceptor.OpenAPIInterceptor
import com.aries.view.web.interceptor.ViewInterceptor
import org.apache.commons.io.IOUtils
import org.springframework.stereotype.Controller
import org.springframework.web.bind.annotation.RequestMapping
import java.net.URLDecoder
import javax.servlet.http.HttpServletRequest
import javax.servlet.http.HttpServletResponse

@Controller
@RequestMapping(path = ["/$ApiV2FirstPathToken"])
class ApiV2Controller {

    /**
     * Only paths one to twelve segments deep below the prefix match this method.
     */
    @RequestMapping(path = [
        "/*",
        "/*/*",
        "/*/*/*",
        "/*/*/*/*",
        "/*/*/*/*/*",
        "/*/*/*/*/*/*",
        "/*/*/*/*/*/*/*",
        "/*/*/*/*/*/*/*/*",
        "/*/*/*/*/*/*/*/*/*",
        "/*/*/*/*/*/*/*/*/*/*",
        "/*/*/*/*/*/*/*/*/*/*/*",
        "/*/*/*/*/*/*/*/*/*/*/*/*"
            ])
    fun process(servletRequest: HttpServletRequest, servletResponse: HttpServletResponse): Any? {
        // Each supported method builds the same request; any other method throws
        // IllegalStateException.
        return when (servletRequest.method) {
            "GET" -> ApiV2.process(apiRequestFrom(servletRequest))
            "POST" -> ApiV2.process(apiRequestFrom(servletRequest))
            "PUT" -> ApiV2.process(apiRequestFrom(servletRequest))
            "DELETE" -> ApiV2.process(apiRequestFrom(servletRequest))
            else -> throw IllegalStateException("not supported method (${servletRequest.method})")
        }.handleServletResponseAndGetSpringReturn(servletResponse)
    }

    private fun apiRequestFrom(servlet: HttpServletRequest): ApiV2.Request {

        // ユーザセッションによる認可あるいは IP アドレス＆トークンによる認可

        val userInSession = servlet.session.getAttribute("ariesuser")
            ?.let { it as LoginUser }
            ?.takeIf { authorizedByUserSession(it) }
            ?.run {
                // Permission codes are the keys from shortKeys() that the user's checkPermission
                // accepts.
                UserInSession(
                    userId = id,
                    permitPermissionCodes = PermissionDef
                        .names
                        .shortKeys()
                        .asSequence()
                        .filter { this@run.checkPermission(it) }
                        .toSet()
                )
            }

        // Splitting "/prefix/a/b%2Fc" gives ["", "prefix", "a", "b%2Fc"]; decoding after the split
        // keeps "b/c" as one segment, and drop(2) leaves ["a", "b/c"]. The || runs the token check
        // only when there is no session user.
        return ApiV2.Request(

            method = servlet.method,

            subPath = servlet
                .requestURI
                .split("/")
                .map { URLDecoder.decode(it, "UTF-8") }
                .drop(2),

            query = queryMapFrom(servlet),

            authorized = (userInSession != null) || authorizedByToken(servlet),

            body = IOUtils.toString(servlet.inputStream, "UTF-8"),

            user = userInSession
        )
    }

    private fun queryMapFrom(servlet: HttpServletRequest): Map<String, String> {

        // "a=1&b" yields {a: "1", b: ""}; with a duplicate key the last one wins, and a missing
        // query string gives an empty map.
        return servlet
            .queryString
            ?.split("&")
            ?.associate { it
                .split("=", limit = 2).map { URLDecoder.decode(it, "UTF-8") }
                .run { Pair(get(0), getOrElse(1) { "" }) }
            }
            ?: mapOf()
    }

    private fun authorizedByUserSession(user: LoginUser): Boolean {

        return ViewInterceptor.isRealLoginUser(user)
    }

    private fun authorizedByToken(servlet: HttpServletRequest): Boolean {

        // A denied IP is logged and rejected before any token is read.
        if (!OpenAPIInterceptor.ipAuthCheck(servlet.remoteAddr)) {

            OpenAPIInterceptor.logAccessDenied(servlet)

            return false
        }

        // A missing token key or a failed count check yields false.
        return InterceptorUtil
            .getTokenKey(servlet)
            ?.takeIf { AuthenticationManager.isValidTokenCount(it) }
            ?.run { true } ?: false
    }
}
