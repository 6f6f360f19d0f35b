/*
 * Looks up an agent through SpringContext's agent service and returns its short name.
 */
package com.aries.view.api

import com.aries.view.service.perf.CommandCallTimeout

object AgentShortName {
    fun of(domainId: Short, instanceOid: Int): String {
        return SpringContext.agentService.findAgent(domainId, instanceOid, CommandCallTimeout()).shortName
    }
}
