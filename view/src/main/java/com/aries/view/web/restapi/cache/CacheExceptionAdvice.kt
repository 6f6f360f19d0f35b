/*
 * Handles IllegalArgumentException from the controllers in this cache package, such as failed
 * require checks. It answers with 400 Bad Request and a Response body that holds the exception
 * message.
 */
package com.aries.view.web.restapi.cache

import com.aries.view.web.restapi.data.Response
import javax.servlet.http.HttpServletRequest
import org.springframework.http.HttpStatus
import org.springframework.web.bind.annotation.ExceptionHandler
import org.springframework.web.bind.annotation.ResponseStatus
import org.springframework.web.bind.annotation.RestControllerAdvice

@RestControllerAdvice(basePackages = ["com.aries.view.web.restapi.cache"])
class CacheExceptionAdvice {
    @ExceptionHandler(IllegalArgumentException::class)
    @ResponseStatus(HttpStatus.BAD_REQUEST)
    protected fun defaultException(request: HttpServletRequest, e: Exception): Response =
        e.message.let {
            // When the exception has no message, the request's parameter map goes into the text
            // instead, so the client still gets some context.
            if (null == it) {
                Response(
                    exception = Response.Message("invalid request. (${request.parameterMap})")
                )
            } else {
                Response(
                    exception = Response.Message(it)
                )
            }
        }
}
