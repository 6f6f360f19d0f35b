package com.aries.view.export

import aries.core.SystemOidUtil
import com.aries.view.concurrent.ViewServerManagedExecutors
import java.sql.Connection
import java.sql.DriverManager
import java.time.LocalDate
import java.time.LocalDateTime
import java.time.temporal.ChronoUnit

/**
 * Writes the data of the configured domains into a relational database (RDBExportConfigLoader):
 * the realtime job exports each range shortly after it ends, the batch job exports the previous day once a day.
 * Each range's rows are deleted before they are inserted, so a range exported twice is not doubled.
 */
object RDBExporter {
    /** A range is exported this long after its end, so that the data servers have received all of it. */
    private const val delayMinutes = 2L

    fun start() {
        val config = RDBExportConfigLoader.loaded ?: return
        RDBExportLog.info("Starting. $config")
        ViewServerManagedExecutors.RDB_EXPORT_EXECUTOR_REALTIME.execute {
            val job = RealtimeJob()
            ExportJobRunner.run({ RDBExportConfigLoader.loaded?.let { job.onSecond(it) } }, RDBExportLog::warn)
        }
        ViewServerManagedExecutors.RDB_EXPORT_EXECUTOR_BATCH.execute {
            val job = BatchJob()
            ExportJobRunner.run({ RDBExportConfigLoader.loaded?.let { job.onSecond(it) } }, RDBExportLog::warn)
        }
    }

    private class RealtimeJob {
        /** The start of the next minute to export. */
        private var next: LocalDateTime? = null
        private var domainInfoExported = false

        fun onSecond(config: RDBExportConfig) {
            val completed = LocalDateTime.now().minusMinutes(delayMinutes).truncatedTo(ChronoUnit.MINUTES)
            val first = next ?: completed.also { next = it }
            if (!first.isBefore(completed)) return
            connect(config).use { connection ->
                if (!domainInfoExported) {
                    DomainInfoExporter.export(connection)
                    domainInfoExported = true
                }
                var minute = first
                while (minute.isBefore(completed)) {
                    exportRangesEndingAt(connection, config, minute.plusMinutes(1))
                    minute = minute.plusMinutes(1)
                    next = minute
                }
            }
        }

        private fun exportRangesEndingAt(connection: Connection, config: RDBExportConfig, end: LocalDateTime) {
            config.transaction.realtimeIds()?.let { TransactionRDBExporter.export(connection, end.minusMinutes(1), it) }
            if (end.minute % 5 == 0) {
                config.domainMetric.realtimeIds()?.let { DomainMetricExporter.export5MinuteUnit(connection, end.minusMinutes(5), it) }
                config.instanceMetric.realtimeIds()?.let { InstanceMetricExporter.export5MinuteUnit(connection, end.minusMinutes(5), it) }
            }
            if (end.minute == 0) {
                val hour = LocalDateTimeRange(end.minusHours(1), end)
                config.domainMetric.realtimeIds()?.let { DomainMetricExporter.export1HourUnit(connection, hour.start, it) }
                config.instanceMetric.realtimeIds()?.let { InstanceMetricExporter.export1HourUnit(connection, hour.start, it) }
                exportApplications(connection, config, RDBExportConfig.Interval.H1, hour, batch = false)
            }
            if (end.hour == 0 && end.minute == 0) {
                val date = end.toLocalDate().minusDays(1)
                config.domainMetric.realtimeIds()?.let { DomainMetricExporter.export1DayUnit(connection, date, it) }
                config.instanceMetric.realtimeIds()?.let { InstanceMetricExporter.export1DayUnit(connection, date, it) }
                exportApplications(connection, config, RDBExportConfig.Interval.D1, OneDayRange.of(date), batch = false)
                DomainInfoExporter.export(connection)
            }
        }

        private fun RDBExportConfig.Category?.realtimeIds(): Set<Short>? = this?.takeIf { !it.batch }?.domainIds
    }

    private class BatchJob {
        private var lastDate: LocalDate? = null

        fun onSecond(config: RDBExportConfig) {
            val now = LocalDateTime.now()
            val today = now.toLocalDate()
            if (lastDate == today || now.isBefore(today.atStartOfDay().plusMinutes(config.batchMinuteOffsetInDay.toLong()))) return
            val date = today.minusDays(1)
            RDBExportLog.info("Batch export of $date started.")
            connect(config).use { connection ->
                DomainInfoExporter.export(connection)
                config.domainMetric.batchIds()?.let { DomainMetricExporter.exportAllUnit(connection, date, it) }
                config.instanceMetric.batchIds()?.let { InstanceMetricExporter.exportAllUnit(connection, date, it) }
                config.transaction.batchIds()?.let { TransactionRDBExporter.export(connection, date, it) }
                RangeStartTimesInDay.of1HourUnit(date).forEach {
                    exportApplications(connection, config, RDBExportConfig.Interval.H1, LocalDateTimeRange(it, it.plusHours(1)), batch = true)
                }
                exportApplications(connection, config, RDBExportConfig.Interval.D1, OneDayRange.of(date), batch = true)
            }
            lastDate = today
            RDBExportLog.info("Batch export of $date finished.")
        }

        private fun RDBExportConfig.Category?.batchIds(): Set<Short>? = this?.takeIf { it.batch }?.domainIds
    }

    private fun exportApplications(
        connection: Connection, config: RDBExportConfig, interval: RDBExportConfig.Interval, range: LocalDateTimeRange, batch: Boolean
    ) {
        config.applicationByDomainMetric?.takeIf { it.category.batch == batch && interval in it.interval }?.let {
            exportApplication(connection, "application_metric_$interval", range, it.category.domainIds, false)
        }
        config.applicationByInstanceMetric?.takeIf { it.category.batch == batch && interval in it.interval }?.let {
            exportApplication(connection, "instance_application_metric_$interval", range, it.category.domainIds, true)
        }
    }

    private fun exportApplication(connection: Connection, tableName: String, range: LocalDateTimeRange, domainIds: Set<Short>, byInstance: Boolean) {
        ApplicationMetricExporter.ensureTableExist(connection, tableName, if (byInstance) Column("instance_id", ColumnType.INT, false) else null)
        RDBExportRunOnEachDomain.run("application metric export", domainIds) { domainId ->
            val oids = ApplicationMetricExporter.allInstanceOidsOf(domainId, range)
            ApplicationMetricExporter.deleteExist(connection, tableName, domainId, range)
            if (byInstance) {
                oids.forEach { oid ->
                    val session = ApplicationMetricExporter.createSession(range, domainId, setOf(oid))
                    ApplicationMetricExporter.exportWithConsumingSession(connection, tableName, domainId, range, session, SystemOidUtil.getInstanceIdV2(oid))
                }
            } else if (oids.isNotEmpty()) {
                val session = ApplicationMetricExporter.createSession(range, domainId, oids)
                ApplicationMetricExporter.exportWithConsumingSession(connection, tableName, domainId, range, session, null)
            }
        }
    }

    fun connect(config: RDBExportConfig): Connection {
        if (config.connection.driverClassName.isNotEmpty()) Class.forName(config.connection.driverClassName)
        return DriverManager.getConnection(config.connection.url, config.connection.user, config.connection.password?.value)
    }
}
