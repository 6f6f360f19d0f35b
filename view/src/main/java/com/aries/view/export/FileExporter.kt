package com.aries.view.export

import aries.util.ConfigureUtils
import aries.util.SimpleProperties
import com.aries.view.Logger
import com.aries.view.concurrent.ViewServerManagedExecutors
import com.aries.view.core.nio.DataServerException
import java.io.File
import java.time.LocalDateTime
import java.time.temporal.ChronoUnit

/**
 * Appends the transactions of the domains in file_export_transaction_domain_ids, minute by minute, to one CSV file
 * a domain and day: file_export_path/transaction_<domain>_<yyyyMMdd>.csv (the columns of the RDB transaction table).
 */
object FileExporter {
    private const val delayMinutes = 2L

    data class Config(val directory: File, val transactionDomainIds: Set<Short>)

    @Volatile
    var config: Config? = null
        private set

    fun loadConfig(property: SimpleProperties) {
        val ids = ConfigureUtils.getValue(property, "file_export_transaction_domain_ids", "")
            .split(',').mapNotNull { it.trim().toShortOrNull() }.toSet()
        config = if (ids.isEmpty()) null else Config(File(ConfigureUtils.getValue(property, "file_export_path", "../export")), ids)
    }

    fun start() {
        if (config == null) return
        ViewServerManagedExecutors.FILE_EXPORT_EXECUTOR.execute {
            var next: LocalDateTime? = null
            ExportJobRunner.run({
                val c = config
                val completed = LocalDateTime.now().minusMinutes(delayMinutes).truncatedTo(ChronoUnit.MINUTES)
                var minute = next ?: completed
                while (c != null && minute.isBefore(completed)) {
                    export(c, minute)
                    minute = minute.plusMinutes(1)
                    next = minute
                }
                if (next == null) next = minute
            }, { Logger.warn("[File export] $it") })
        }
    }

    fun export(config: Config, minuteStart: LocalDateTime) {
        config.directory.mkdirs()
        val range = LocalDateTimeRange(minuteStart, minuteStart.plusMinutes(1))
        val header = TransactionExportMetricColumns.all.map { it.column.name }
        config.transactionDomainIds.forEach { domainId ->
            try {
                val rows = TransactionRDBExporter.readRows(domainId, range)
                val file = File(config.directory, "transaction_${domainId}_${minuteStart.format(YYYYMMDDFormatter)}.csv")
                if (rows.isNotEmpty()) CSVWriter.write(file.toPath(), header, rows)
            } catch (e: DataServerException) {
                Logger.warn("[File export] transaction export skipped. domain=$domainId, reason=$e")
            }
        }
    }
}
