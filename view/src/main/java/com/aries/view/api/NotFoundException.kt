/*
 * Builds, but does not throw, a 404 exception naming the resource.
 */
package com.aries.view.api

import org.springframework.http.HttpStatus

object NotFoundException {
	fun of(resource: String): NotOkResponseException =
		NotOkResponseException(HttpStatus.NOT_FOUND, "not found. resource=$resource")
}
