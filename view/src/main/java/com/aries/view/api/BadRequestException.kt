/*
 * Builds, but does not throw, a 400 Bad Request NotOkResponseException that wraps the given
 * message.
 */
package com.aries.view.api

import org.springframework.http.HttpStatus

object BadRequestException {

    fun of(message: String): NotOkResponseException {

        return NotOkResponseException(
            status = HttpStatus.BAD_REQUEST,
            message = "bad request. message=$message"
        )
    }
}
