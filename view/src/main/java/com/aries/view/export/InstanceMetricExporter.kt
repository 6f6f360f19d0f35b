package com.aries.view.export

import aries.core.SystemOidUtil
import com.aries.handler.perf.MetricValueMergerFactory
import java.sql.Connection
import java.time.LocalDate
import java.time.LocalDateTime

/** The instance metrics of each instance of the domains, by 5 minutes, hour and day (as DomainMetricExporter does for domains). */
object InstanceMetricExporter {
    private val metricColumns = CommonAriesObjectMetricColumns

    fun exportAllUnit(connection: Connection, date: LocalDate, domainIds: Set<Short>) {
        RangeStartTimesInDay.of5MinuteUnit(date).forEach { export5MinuteUnit(connection, it, domainIds) }
        RangeStartTimesInDay.of1HourUnit(date).forEach { export1HourUnit(connection, it, domainIds) }
        export1DayUnit(connection, date, domainIds)
    }

    fun export5MinuteUnit(connection: Connection, startTime: LocalDateTime, domainIds: Set<Short>) =
        export(connection, "instance_metric_5min", LocalDateTimeRange(startTime, startTime.plusMinutes(5)), domainIds)

    fun export1HourUnit(connection: Connection, startTime: LocalDateTime, domainIds: Set<Short>) =
        export(connection, "instance_metric_1hour", LocalDateTimeRange(startTime, startTime.plusHours(1)), domainIds)

    fun export1DayUnit(connection: Connection, date: LocalDate, domainIds: Set<Short>) =
        export(connection, "instance_metric_1day", OneDayRange.of(date), domainIds)

    private fun export(connection: Connection, tableName: String, range: LocalDateTimeRange, domainIds: Set<Short>) {
        ensureTableExist(connection, tableName)
        val startTimeString = range.start.format(startTimeFormatter)
        val (start, end) = MinuteIndexRangeInDay.of(range)
        RDBExportRunOnEachDomain.run("instance metric export", domainIds) { domainId ->
            val rows = InstanceOidList.of(domainId, range.start.toLocalDate()).map { oid ->
                val values = metricColumns.map {
                    DataServerServiceForExport.sendGetOneDayAriesObjectStatistic(domainId, range.start.toLocalDate(), oid, it.metricId)
                }.map { it.get() as DoubleArray }
                listOf<Any>(domainId.toInt(), SystemOidUtil.getInstanceIdV2(oid).toInt(), startTimeString) +
                        metricColumns.zip(values).map { (column, array) ->
                            MetricValueMergerFactory.get(column.metricId).merge(array, start.toInt(), end.toInt())
                        }
            }
            DeleteDuplicatesBeforeBatchInsert.delete(
                connection, "DELETE FROM $tableName WHERE domain_id=$domainId AND start_time_string='$startTimeString'"
            )
            RangedDomainRecordInsert.execute(connection, tableName, rows, RangedDomainRecordInsert.LogMaterial(domainId, null, range))
        }
    }

    private fun ensureTableExist(connection: Connection, tableName: String) {
        val columns = listOf(
            Column("domain_id", ColumnType.INT, false),
            Column("instance_id", ColumnType.INT, false),
            Column("start_time_string", ColumnType.SHORT_STRING, false)
        ) + metricColumns.map { Column(it.name, it.action.type, false) }
        TableCreator.ensureExist(connection, tableName, columns, listOf(listOf("domain_id", "start_time_string"), listOf("domain_id")))
    }
}
