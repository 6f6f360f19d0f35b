/*
 * Builds, but does not throw, a 405 Method Not Allowed NotOkResponseException whose message names
 * the rejected method.
 */
package com.aries.view.api

import org.springframework.http.HttpStatus

object BadMethodException {

    fun of(method: String): NotOkResponseException {

        return NotOkResponseException(
            status = HttpStatus.METHOD_NOT_ALLOWED,
            message = "method not allowed. method=$method"
        )
    }
}
