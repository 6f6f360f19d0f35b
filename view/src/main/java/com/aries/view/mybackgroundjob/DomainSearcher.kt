/*
 * Interface whose default method fetches domains for a time window that starts at the given
 * running time.
 */
package com.aries.view.mybackgroundjob

import com.aries.view.mybackgroundjob.data.Domain
import com.aries.view.mybackgroundjob.util.CollectorUtil

interface DomainSearcher {
    /**
     * For example, runningTime 1000 queries from 1000 to 86401000.
     */
    fun getAllDomain(runningTime: Long): List<Domain> {
        return CollectorUtil.getDomainAll(runningTime, runningTime + 86400000)
    }
}
