/*
 * Runs the job tick about once a second forever, after a 10-second start delay; any thrown error
 * is reported through logTryingLater, and the loop resumes after 60 seconds.
 */
package com.aries.view.export

import aries.util.StringUtils

object ExportJobRunner {
    fun run(
        onSecondTimer: () -> Unit,
        logTryingLater: (String) -> Unit
    ) {
        Thread.sleep(10000)
        while (true) {
            try {
                onSecondTimer()
                Thread.sleep(1000)
            } catch (e: Throwable) {
                val ms = 1000L * 60
                logTryingLater("trying again after ${ms / 1000}s. reason=$e, stacktrace=${StringUtils.getStackTrace(e)}")
                Thread.sleep(ms)
            }
        }
    }
}
