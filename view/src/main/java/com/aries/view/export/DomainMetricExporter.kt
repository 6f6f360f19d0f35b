/*
 * Exports per-domain metric rows for one day into three tables, at 5-minute, 1-hour and 1-day
 * granularity. For each time slot and domain, it requests that day's statistic array for each
 * metric from the data server and merges the part covering the slot into one value. It then
 * deletes any row already stored for that domain and slot and inserts a fresh one. The table is
 * ensured before each slot's export. Row values follow the table's column order: domain_id,
 * start_time_string, then metricColumns in order.
 */
package com.aries.view.export

import com.aries.handler.perf.MetricValueMergerFactory
import java.sql.Connection
import java.time.LocalDate
import java.time.LocalDateTime

object DomainMetricExporter {
    /**
     * Shared columns come first, then the domain-only ones; this order fixes both the table layout
     * and the order of values in each row.
     */
    private val metricColumns = CommonAriesObjectMetricColumns + listOf(
        //domain
        AriesObjectMetricColumn("active_instance_count", AriesObjectMetricColumnAction.DOUBLE, 123),

        //domain instance event
        AriesObjectMetricColumn("instance_normal_event_count", AriesObjectMetricColumnAction.BIGINT, 116),
        AriesObjectMetricColumn("instance_warning_event_count", AriesObjectMetricColumnAction.BIGINT, 117),
        AriesObjectMetricColumn("instance_fatal_event_count", AriesObjectMetricColumnAction.BIGINT, 118),
        AriesObjectMetricColumn("instance_event_count", AriesObjectMetricColumnAction.BIGINT, 119)
    )

    /**
     * Runs every 5-minute slot, then every hourly slot, then the whole day; each slot is a
     * separate export pass over all domainIds.
     */
    fun exportAllUnit(connection: Connection, date: LocalDate, domainIds: Set<Short>) {
        RangeStartTimesInDay.of5MinuteUnit(date).forEach {
            export5MinuteUnit(connection, it, domainIds)
        }

        RangeStartTimesInDay.of1HourUnit(date).forEach {
            export1HourUnit(connection, it, domainIds)
        }

        export1DayUnit(connection, date, domainIds)
    }

    fun export5MinuteUnit(connection: Connection, startTime: LocalDateTime, domainIds: Set<Short>) {
        // For example, a start of 10:00 gives the range 10:00 to 10:05.
        return export(connection, "domain_metric_5min", LocalDateTimeRange(startTime, startTime.plusMinutes(5)), domainIds)
    }

    fun export1HourUnit(connection: Connection, startTime: LocalDateTime, domainIds: Set<Short>) {
        return export(connection, "domain_metric_1hour", LocalDateTimeRange(startTime, startTime.plusHours(1)), domainIds)
    }

    fun export1DayUnit(connection: Connection, date: LocalDate, domainIds: Set<Short>) {
        return export(connection, "domain_metric_1day", OneDayRange.of(date), domainIds)
    }

    private fun export(connection: Connection, tableName: String, range: LocalDateTimeRange, domainIds: Set<Short>) {
        ensureTableExistDomain(connection, tableName)
        // One statistic request is sent per metric, always for the whole day of range.start; get()
        // supplies each reply as a DoubleArray, and the slot's part is cut out later in rowOf.
        return RDBExportRunOnEachDomain.run("domain metric export", domainIds) { domainId ->
            val metricValues = metricColumns.map { it.metricId }
                .map { DataServerServiceForExport.sendGetOneDayAriesObjectStatistic(domainId, range.start.toLocalDate(), 0, it) }
                .map { it.get() as DoubleArray }

            // remove rows of the same domain and start time before inserting
            DeleteDuplicatesBeforeBatchInsert.delete(
                connection,
                "DELETE FROM $tableName WHERE domain_id=$domainId AND start_time_string='${startTimeStringOf(range)}'"
            )

            insert(
                connection = connection,
                tableName = tableName,
                row = rowOf(domainId, range, metricValues),
                logMaterial = RangedDomainRecordInsert.LogMaterial(domainId, null, range)
            )
        }
    }

    fun ensureTableExistDomain(connection: Connection, tableName: String) {
        val metricTableColumns = metricColumns.map { Column(it.name, it.action.type, false) }
        val metadataColumns = listOf<Column>(
            Column("domain_id", ColumnType.INT, false),
            Column("start_time_string", ColumnType.SHORT_STRING, false),
        )

        // The composite index matches the delete's lookup by domain and start time string.
        val indices = listOf(
            listOf("domain_id", "start_time_string"),
            listOf("domain_id")
        )
        TableCreator.ensureExist(
            connection = connection,
            tableName = tableName,
            columns = metadataColumns + metricTableColumns,
            indices = indices
        )
    }

    fun rowOf(domainId: Short, range: LocalDateTimeRange, responses: List<DoubleArray>): List<Any> {
        // The pair gives the start and end minute indices of the range within the day; each
        // metric's day array is merged over that span by the merger chosen for its metric id.
        val minuteIndexRange = MinuteIndexRangeInDay.of(range)
        val start = minuteIndexRange.first.toInt()
        val end = minuteIndexRange.second.toInt()

        return listOf(
            domainId.toInt(),
            startTimeStringOf(range)
        ) + (metricColumns
            .map { it.metricId }
            .zip(responses)
            .map { MetricValueMergerFactory.get(it.first).merge(it.second, start, end) })
    }

    internal fun startTimeStringOf(range: LocalDateTimeRange): String {
        return range.start.format(startTimeFormatter)
    }

    fun insert(
        connection: Connection,
        tableName: String,
        row: List<Any>,
        logMaterial: RangedDomainRecordInsert.LogMaterial
    ) {
        // Wraps the single row in a list; logMaterial carries the domain and range for the
        // insert's logging.
        return RangedDomainRecordInsert.execute(
            connection = connection,
            tableName = tableName,
            rows = listOf(row),
            logMaterial = logMaterial
        )
    }
}
