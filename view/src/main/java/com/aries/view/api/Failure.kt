/*
 * Turns a failed API v2 call into a 500 response whose text is the status code followed by the
 * throwable's toString. ApiException and DataServerCallFailException are logged as warnings, and
 * anything else as an error.
 */
package com.aries.view.api

import com.aries.view.Logger
import com.aries.view.core.nio.DataServerCallFailException
import org.springframework.http.HttpStatus

object Failure {

    fun process(request: ApiV2.Request, t: Throwable): ApiV2Response {
        val message = "API Call Failed. path=${request.subPath}, query=${request.query}, exception=${ThrowableString.of(t)}"
        when (t) {
            is ApiException,
            is DataServerCallFailException ->
                Logger.warn(message)
            else -> Logger.error(message)
        }

        // The status is 500 for every throwable type, ApiException included.
        val status = HttpStatus.INTERNAL_SERVER_ERROR
        return MessageResponse(status, "${status.value()} $t")
    }
}
