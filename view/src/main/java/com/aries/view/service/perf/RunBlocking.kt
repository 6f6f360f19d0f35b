/*
 * Lets blocking code call a callback-style function that completes a continuation, and waits on
 * the current thread for its result.
 */
package com.aries.view.service.perf

import kotlin.coroutines.suspendCoroutine

import kotlinx.coroutines.runBlocking

object RunBlocking {
    @JvmStatic
    fun <R> run(func: FunctionFromSuspend<R>): R {
        return runBlocking {
            // func must resume the continuation exactly once. If it never does, the thread stays
            // blocked; if it resumes twice, an IllegalStateException is thrown.
            suspendCoroutine {
                func.invoke(it)
            }
        }
    }
}
