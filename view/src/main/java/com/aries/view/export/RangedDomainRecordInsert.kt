package com.aries.view.export

import java.sql.Connection

/** Inserts the rows of one domain (or instance) and range, and logs what was written. */
object RangedDomainRecordInsert {
    data class LogMaterial(val domainId: Short, val instanceId: Short?, val range: LocalDateTimeRange)

    fun execute(connection: Connection, tableName: String, rows: List<List<Any?>>, logMaterial: LogMaterial) {
        val start = System.currentTimeMillis()
        if (rows.isNotEmpty()) {
            BatchInsert.execute(connection, tableName, rows)
        }
        val instance = logMaterial.instanceId?.let { ", instance=$it" } ?: ""
        RDBExportLog.info(
            "Inserted. table=$tableName, domain=${logMaterial.domainId}$instance, range=${RangeDescription.of(logMaterial.range)}" +
                    ", rows=${rows.size}, elapsed=${System.currentTimeMillis() - start}ms"
        )
    }
}
