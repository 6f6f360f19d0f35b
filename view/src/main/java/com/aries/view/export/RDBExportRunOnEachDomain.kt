package com.aries.view.export

import com.aries.view.core.nio.DataServerException

/** Runs a job for each domain; a domain whose data server fails is logged and skipped, database errors stop the job. */
object RDBExportRunOnEachDomain {
    fun run(jobName: String, domainIds: Set<Short>, action: (Short) -> Unit) {
        domainIds.forEach { domainId ->
            try {
                action(domainId)
            } catch (e: DataServerException) {
                logWarn(jobName, domainId, e)
            }
        }
    }

    fun logWarn(jobName: String, domainId: Short, e: Exception) {
        RDBExportLog.warn("$jobName skipped. domain=$domainId, reason=$e")
    }
}
