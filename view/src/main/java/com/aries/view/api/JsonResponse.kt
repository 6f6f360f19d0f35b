/*
 * Wraps any value in a response whose Spring return is that value with status 200, leaving the
 * servlet response untouched.
 */
package com.aries.view.api

import javax.servlet.http.HttpServletResponse
import org.springframework.http.HttpStatus
import org.springframework.http.ResponseEntity

class JsonResponse(val data: Any) : ApiV2Response {

	override fun handleServletResponseAndGetSpringReturn(response: HttpServletResponse): ResponseEntity<Any>? {
		return ResponseEntity<Any>(data, HttpStatus.OK)
	}
}
