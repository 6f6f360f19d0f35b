package com.aries.view.cache

import com.aries.view.Logger

/** Sends the requests of all active domains first, then waits for each answer; a failed domain keeps its last answer until it expires. */
internal fun updateDomains(activeDomainIds: () -> List<Short>, pending: (Short) -> List<AsyncUpdateCache>) {
    activeDomainIds().flatMap { domainId ->
        try {
            pending(domainId)
        } catch (e: Exception) {
            Logger.warn("Dashboard cache request failed. domainId=$domainId, $e")
            emptyList()
        }
    }.forEach {
        try {
            it.update()
        } catch (e: Exception) {
            Logger.warn("Dashboard cache answer failed: $e")
        }
    }
}
