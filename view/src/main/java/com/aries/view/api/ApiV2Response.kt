/*
 * Contract for an API result that writes itself to the servlet response and returns the Spring
 * return value, which may be null.
 */
package com.aries.view.api

import org.springframework.http.ResponseEntity
import javax.servlet.http.HttpServletResponse

interface ApiV2Response {

    fun handleServletResponseAndGetSpringReturn(response: HttpServletResponse): ResponseEntity<Any>?
}
