package com.aries.view.api

import org.springframework.http.HttpStatus

/** Ends an API call with the given status and message (see ApiV2.process). */
class NotOkResponseException(status: HttpStatus, message: String) : RuntimeException(message) {
    val code: HttpStatus = status
}
