package com.aries.view.export

import aries.core.SystemOidUtil
import java.time.LocalDate

/** The oids of the instances the domain's data server knows. */
object InstanceOidList {
    fun of(domainId: Short, date: LocalDate): List<Int> =
        DataServerServiceForExport.callGetAllAgentList(domainId).map { SystemOidUtil.toOid(it.instanceId) }
}
