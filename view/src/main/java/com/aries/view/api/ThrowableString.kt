package com.aries.view.api

import aries.util.StringUtils

object ThrowableString {
    /**
     * Returns the full stack trace of t as text.
     */
    fun of(t: Throwable) : String {
        ///todo consider holding log from initialization of j5
        return StringUtils.getStackTrace(t)
    }
}
