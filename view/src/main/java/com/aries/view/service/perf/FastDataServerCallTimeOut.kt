/*
 * Fixed data server call timeout of 1000 milliseconds, used for agent lookups and profile save
 * limit commands.
 */
package com.aries.view.service.perf

object FastDataServerCallTimeOut : DataServerCallTimeoutMillis {
    override fun intValue(): Int = 1000
}
