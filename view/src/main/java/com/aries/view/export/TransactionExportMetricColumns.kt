package com.aries.view.export

import aries.core.SystemOidUtil
import aries.util.IpUtil
import com.aries.data.viewdata.TransactionViewData

/** The columns of the transaction tables and how each value is read from a transaction. */
internal object TransactionExportMetricColumns {
    class TransactionColumn(val column: Column, val valueOf: (TransactionViewData) -> Any?)

    private fun long(name: String, value: (TransactionViewData) -> Long) = TransactionColumn(Column(name, ColumnType.BIGINT, false), value)
    private fun int(name: String, value: (TransactionViewData) -> Int) = TransactionColumn(Column(name, ColumnType.INT, false), value)
    private fun text(name: String, type: ColumnType, value: (TransactionViewData) -> String?) = TransactionColumn(Column(name, type, true), value)

    val all = listOf(
        long("collect_time") { it.collectTime },
        long("txid") { it.id },
        int("instance_oid") { it.instanceOid },
        int("instance_id") { SystemOidUtil.getInstanceIdV2(it.instanceOid).toInt() },
        text("application_name", ColumnType.LONG_STRING) { it.applicationName?.let(LongStringAdjust::adjust) },
        long("start_time") { it.agentEndTime - it.elapsedTime },
        long("end_time") { it.agentEndTime },
        int("response_time") { it.elapsedTime },
        int("cpu_time") { it.cpuTime },
        int("sql_count") { it.sqlCount },
        int("sql_time") { it.sqlTime },
        int("fetch_count") { it.fetchCount },
        int("fetch_time") { it.fetchTime },
        int("external_call_count") { it.externalCallCount },
        int("external_call_time") { it.externalCallTime },
        int("error_type") { it.mostImportantErrorTypeOrZero.toInt() },
        int("frontend_time") { it.frontEndElapsedTimeOrZero },
        int("network_time") { it.networkTimeOrZero },
        text("guid", ColumnType.SHORT_STRING) { it.guidOrNull?.let { g -> String(g) } },
        text("client_ip", ColumnType.SHORT_STRING) { it.ipAddressOrNull?.let { ip -> IpUtil.toString(ip) } },
        long("client_id") { it.wmonidOrZero },
        text("user_id", ColumnType.SHORT_STRING) { it.userIdOrNull }
    )
}
