/*
 * Starts a background job under a fresh ID. It records the ready message as running status, then
 * runs the block on a shared executor. The block gets a callback that replaces that status
 * message.
 */
package com.aries.view.mybackgroundjob

import aries.util.IdGen
import com.aries.view.concurrent.ViewServerManagedExecutors

object MyBackgroundJobLauncher {

    fun execute(jobType: MyBackgroundJobType, readyMessage: String, block: ((String) -> Unit) -> Unit) {
        val jobId = IdGen.nextLong()

        val updateStatus: (String) -> Unit = { message ->
            MyBackgroundJobManager.setOrUpdateRunningStatus(jobId, jobType to message)
        }

        updateStatus(readyMessage)

        ViewServerManagedExecutors.MY_BACKGROUND_JOB_PROCESSOR.execute {
            try {
                block(updateStatus)
            } finally {
                // Runs even when the block throws, so a failed job leaves no status entry.
                MyBackgroundJobManager.removeRunningStatus(jobId)
            }
        }
    }
}
