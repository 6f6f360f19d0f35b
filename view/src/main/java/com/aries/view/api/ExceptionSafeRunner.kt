/*
 * Runs a block and turns any Throwable into a logged warning and a null result, so a null return
 * may mean either failure or a block that returned null.
 */
package com.aries.view.api

import com.aries.view.Logger

object ExceptionSafeRunner {

    fun <T> run(run: () -> T): T? = try {
        run()
    } catch (t: Throwable) {
        Logger.warn(t.message)
        null
    }

    suspend fun <T> suspendableRun(run: suspend () -> T): T? =
        try {
            run()
        } catch (t: Throwable) {
            Logger.warn(t.message)
            null
        }
}
