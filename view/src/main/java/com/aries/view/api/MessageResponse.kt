/*
 * Answers with a text body of the numeric status code followed by the message, for example "404
 * gone", sent with that same status.
 */
package com.aries.view.api

import javax.servlet.http.HttpServletResponse
import org.springframework.http.HttpStatus
import org.springframework.http.ResponseEntity

class MessageResponse(val status: HttpStatus, val message: String): ApiV2Response {
	override fun handleServletResponseAndGetSpringReturn(response: HttpServletResponse)
		= ResponseEntity<Any>("${status.value()} $message", status)
}
