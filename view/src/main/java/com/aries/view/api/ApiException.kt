/*
 * Base exception for API failures; it carries only a message and is open for subclasses.
 */
package com.aries.view.api

open class ApiException(message: String): Exception(message)
