/*
 * Exports per-application performance statistics for one domain and time range into a relational
 * table over JDBC. createSession opens a search session, and exportWithConsumingSession drains it
 * page by page and passes the collected groups to insert, which turns each group into one row
 * through toRow. Rows and the table share one layout: metadata columns come first (domain_id, an
 * optional instance column, start_time_string, application_name), then metricColumns in declared
 * order. ensureTableExist and toRow must therefore change together. deleteExist removes rows with
 * the same domain and start string, so that a slot can be written again without duplicates.
 */
package com.aries.view.export

import com.aries.data.command.service.GroupingServiceStatisticFilter
import com.aries.data.def.StatisticGroupingTypeDef
import com.aries.data.viewdata.ApplicationStatisticFilter
import com.aries.data.viewdata.PartialResponseBySession
import com.aries.data.viewdata.TimeRangeAndOidFilter
import com.aries.data.viewdata.TimeRangeAndOidSupportingSearchRequest
import com.aries.data.viewdata.TimeRangeViewData
import com.aries.handler.perf.ExtendedApplicationStatistic
import com.aries.view.export.ApplicationMetricExporter.Type.DOUBLE
import com.aries.view.export.ApplicationMetricExporter.Type.INT
import com.aries.view.service.GroupedStatistic
import com.aries.view.service.LimitedList
import com.aries.view.service.MultiDomainSearch
import java.io.Serializable
import java.sql.Connection

object ApplicationMetricExporter {

    /**
     * The WHERE clause matches the first index built by ensureTableExist. The start string comes
     * from startTimeStringOf, the same formatter toRow uses, so exactly the rows written for this
     * range start are matched. The `${"..."}` templates only splice in literal column names.
     */
    fun deleteExist(connection: Connection, tableName: String, domainId: Short, range: LocalDateTimeRange) {
        val sql = "DELETE FROM $tableName " +
                "WHERE ${"domain_id"}=$domainId " +
                "AND ${"start_time_string"}='${startTimeStringOf(range)}'"
        DeleteDuplicatesBeforeBatchInsert.delete(connection, sql)
    }

    fun exportWithConsumingSession(
        connection: Connection,
        tableName: String,
        domainId: Short,
        range: LocalDateTimeRange,
        sessionKey: String,
        instanceId: Short?,
    ) {
        // Cap on the number of application groups collected across all pages of one session.
        val listLimit = 100000
        var limited = false
        var res: PartialResponseBySession<LimitedList<GroupedStatistic<String, ExtendedApplicationStatistic>>>
        val all = mutableListOf<GroupedStatistic<String, ExtendedApplicationStatistic>>()
        // Each get on the session key returns the next page. The loop stops when the server
        // reports no further page, when the local cap is exceeded, or when the server marks a page
        // as already truncated.
        do {
            res = MultiDomainSearch.GET_APPLICATION_STATISTIC.get(sessionKey)
            all.addAll(res.partialData.list)
            if (all.size > listLimit) {
                all.removeAt(all.lastIndex)
                limited = true
            }
            if (res.partialData.limited) limited = true
        } while (res.hasNext && !limited)
        // Whatever was collected is inserted even when truncated; the warning below only records
        // that the export is partial.
        insert(connection, tableName, domainId, range, all, instanceId)
        if (limited) {
            // takeIf { true } always keeps a token, and the instance token is null when there is
            // no instance, so filterNotNull drops it. For example, domain 3, no instance and table
            // t give "domain=3, table=t, range=…".
            val logTokens = listOf(
                "domain=$domainId".takeIf { true },
                "instanceId=$instanceId".takeIf { instanceId != null },
                "table=$tableName".takeIf { true },
                "range=${RangeDescription.of(range)}".takeIf { true },
            ).filterNotNull()
            RDBExportLog.warn("Too many application names. Not all application statistics are exported. " + logTokens.joinToString(", "))
        }
    }

    /**
     * When instanceIdColumn is null, listOfNotNull leaves it out, so the table has three metadata
     * columns. toRow then has to get a null instanceId to produce rows of matching width.
     */
    fun ensureTableExist(connection: Connection, tableName: String, instanceIdColumn: Column?) {
        // INT metrics become BIGINT columns and DOUBLE metrics become DOUBLE columns; nullability
        // is taken from each MetricColumn.
        val columns = metricColumns.map { Column(it.name, if (it.type == INT) ColumnType.BIGINT else ColumnType.DOUBLE, it.nullable) }
        val metadataColumns = listOfNotNull(
            Column("domain_id", ColumnType.INT, false),
            instanceIdColumn,
            Column("start_time_string", ColumnType.SHORT_STRING, false),
            Column("application_name", ColumnType.LONG_STRING, true)
        )
        val indices = listOf(listOf("domain_id", "start_time_string"), listOf("domain_id"))
        TableCreator.ensureExist(connection, tableName, metadataColumns + columns, indices)
    }

    /**
     * The list order fixes both the column order in the table and the value order in every row.
     * Only the two frontend per-transaction columns are nullable, because their extractors turn
     * the -1.0 sentinel into null. The other OrN1 extractors pass -1 through unchanged.
     */
    private val metricColumns = listOf(
        MetricColumn(false, "transaction_count", INT) { it.original.callCount },
        MetricColumn(false, "failed_transaction_count", INT, FailedTransactionCountValue),
        MetricColumn(false, "bad_response_transaction_count", INT, BadResponseTransactionCountValue),
        MetricColumn(false, "response_time", DOUBLE, ResponseTimeValue),
        MetricColumn(false, "sql_count", INT, SqlCountValue),
        MetricColumn(false, "fetch_count", INT, FetchCountValue),
        MetricColumn(false, "external_call_count", INT, ExternalCallCountValue),
        MetricColumn(false, "frontend_measured_count", INT, FrontendMeasuredCountValue),
        MetricColumn(true, "frontend_time_per_transaction", DOUBLE, FrontendTimePerTransactionValue),
        MetricColumn(true, "network_time_per_transaction", DOUBLE) { it.frontEndNetworkTimePerTransactionOrN1.takeIf { t -> t != -1.0 } }, // -1 becomes null
        MetricColumn(false, "method_time_per_transaction", DOUBLE) { it.methodTimePerTransactionOrN1 },
        MetricColumn(false, "sql_time_per_transaction", DOUBLE) { it.sqlTimePerTransactionOrN1 },
        MetricColumn(false, "fetch_time_per_transaction", DOUBLE) { it.fetchTimePerTransactionOrN1 },
        MetricColumn(false, "external_call_time_per_tran", DOUBLE) { it.externalCallTimePerTransactionOrN1 },
        MetricColumn(false, "max_response_time", INT) { it.original.maxResponseTime },
        MetricColumn(false, "response_time_std_dev", DOUBLE, ResponseTimeStdDevValue),
        MetricColumn(false, "response_time_sum", INT, ResponseTimeSumValue),
        MetricColumn(false, "cpu_time_per_transaction", DOUBLE, CpuTimePerTransactionValue),
        MetricColumn(false, "sql_count_per_transaction", DOUBLE, SqlCountPerTransactionValue),
        MetricColumn(false, "sql_time_sum", INT, SqlTimeSumValue),
        MetricColumn(false, "external_call_count_per_trans", DOUBLE, ExternalCallCountPerTransactionValue),
        MetricColumn(false, "external_call_time_sum", INT, ExternalCallTimeSumValue),
        MetricColumn(false, "fetch_count_per_transaction", DOUBLE, FetchCountPerTransactionValue),
        MetricColumn(false, "fetch_time_sum", INT, FetchTimeSumValue),
        MetricColumn(false, "cpu_time_sum", INT, CpuTimeSumValue),
    )

    /**
     * valueFrom reads one metric from a statistic. It may return null only for columns declared
     * nullable, or the insert would put null into a NOT NULL column.
     */
    class MetricColumn(
        val nullable: Boolean,
        val name: String,
        val type: Type,
        val valueFrom: (ExtendedApplicationStatistic) -> Number?
    )

    /**
     * Selects only the SQL column type in ensureTableExist; values are not converted.
     */
    enum class Type { INT, DOUBLE }

    /**
     * Builds a request covering [range.start, range.end] for the given domain and its instance
     * OIDs. It uses an application filter with an empty list and ALL grouping, and returns the
     * session key that exportWithConsumingSession consumes.
     */
    fun createSession(
        range: LocalDateTimeRange,
        domainId: Short,
        instanceOidFilter: Set<Int>
    ): String {
        val timeRangeAndOidFilter = TimeRangeAndOidFilter(
            TimeRangeViewData(
                LocalTimeStamp.of(range.start),
                LocalTimeStamp.of(range.end)
            ),
            1,
            mapOf(domainId to instanceOidFilter)
        )
        val appFilter = ApplicationStatisticFilter(emptyList(), StatisticGroupingTypeDef.ALL)
        val sessionKey: String = MultiDomainSearch.GET_APPLICATION_STATISTIC.createSession(
            TimeRangeAndOidSupportingSearchRequest(
                GroupingServiceStatisticFilter(appFilter),
                timeRangeAndOidFilter
            )
        )
        return sessionKey
    }

    /**
     * Only the calendar date of the range start is used to look up the instance OIDs.
     */
    fun allInstanceOidsOf(domainId: Short, range: LocalDateTimeRange): Set<Int> =
        InstanceOidList.of(domainId, range.start.toLocalDate()).toSet()

    fun insert(
        connection: Connection,
        tableName: String,
        domainId: Short,
        range: LocalDateTimeRange,
        all: List<GroupedStatistic<String, ExtendedApplicationStatistic>>,
        instanceId: Short?,
    ) {
        // One row per grouped statistic; the log material carries domain, instance and range so
        // the insert step can report them.
        val rows = all.map { toRow(domainId, range, it, instanceId) }
        RangedDomainRecordInsert.execute(
            connection = connection,
            tableName = tableName,
            rows = rows,
            logMaterial = RangedDomainRecordInsert.LogMaterial(domainId, instanceId, range)
        )
    }

    fun toRow(
        domainId: Short,
        range: LocalDateTimeRange,
        item: GroupedStatistic<String, ExtendedApplicationStatistic>,
        instanceId: Short?,
    ): List<Serializable> {
        // listOfNotNull drops a null instanceId, giving three or four key values. The application
        // name is added with listOf, so a null stays in place and keeps the column positions. For
        // example, domain 5, no instance and group "" give [5, start string, null, metrics…].
        val keyValues = listOfNotNull(
            domainId.toInt(),
            instanceId,
            startTimeStringOf(range),
        ) + listOf(
            LongStringAdjust.adjust(item.group).takeIf { it.isNotEmpty() }
        )
        // Metric values follow metricColumns order, matching the columns ensureTableExist declared
        // after the metadata.
        val other = metricColumns.map { it.valueFrom(item.statistic) }
        return (keyValues + other) as List<Serializable>
    }

    /**
     * Shared by deleteExist and toRow so that the delete key and the inserted key are always
     * formatted the same way.
     */
    private fun startTimeStringOf(range: LocalDateTimeRange): String {
        return range.start.format(startTimeFormatter)
    }
}

/**
 * Each object below is a column extractor passed to MetricColumn in place of a lambda. This one
 * reads the failure count straight from the underlying statistic.
 */
internal object FailedTransactionCountValue : (ExtendedApplicationStatistic) -> Number? {
    override fun invoke(it: ExtendedApplicationStatistic): Number? {
        return it.original.failureCount
    }
}

internal object BadResponseTransactionCountValue : (ExtendedApplicationStatistic) -> Number? {
    override fun invoke(it: ExtendedApplicationStatistic): Number? {
        return it.original.badResponseCount
    }
}

/**
 * Returns the average response time as is, including a -1 sentinel, since response_time is not
 * nullable.
 */
internal object ResponseTimeValue : (ExtendedApplicationStatistic) -> Number? {
    override fun invoke(it: ExtendedApplicationStatistic): Number? {
        return it.averageResponseTimeOrN1
    }
}

internal object SqlCountValue : (ExtendedApplicationStatistic) -> Number? {
    override fun invoke(it: ExtendedApplicationStatistic): Number? {
        return it.original.sqlCount
    }
}

internal object FetchCountValue : (ExtendedApplicationStatistic) -> Number? {
    override fun invoke(it: ExtendedApplicationStatistic): Number? {
        return it.original.fetchCount
    }
}

internal object ExternalCallCountValue : (ExtendedApplicationStatistic) -> Number? {
    override fun invoke(it: ExtendedApplicationStatistic): Number? {
        return it.original.externalCallCount
    }
}

internal object FrontendMeasuredCountValue : (ExtendedApplicationStatistic) -> Number? {
    override fun invoke(it: ExtendedApplicationStatistic): Number? {
        return it.original.frontEndMeasureCount
    }
}

/**
 * Maps the -1.0 sentinel to null, which is why frontend_time_per_transaction is declared nullable.
 */
internal object FrontendTimePerTransactionValue : (ExtendedApplicationStatistic) -> Number? {
    override fun invoke(it: ExtendedApplicationStatistic): Number? {
        return it.frontEndTimePerTransactionOrN1.takeIf { it != -1.0 }
    }
}

/**
 * The -1 sentinel is kept here, as with the other non-nullable per-transaction values.
 */
internal object ResponseTimeStdDevValue : (ExtendedApplicationStatistic) -> Number? {
    override fun invoke(it: ExtendedApplicationStatistic): Number? {
        return it.responseTimeStandardDeviationOrN1
    }
}

/**
 * Sum read directly from the underlying statistic and stored in a BIGINT column.
 */
internal object ResponseTimeSumValue : (ExtendedApplicationStatistic) -> Number? {
    override fun invoke(it: ExtendedApplicationStatistic): Number? {
        return it.original.responseTimeSum
    }
}

internal object CpuTimePerTransactionValue : (ExtendedApplicationStatistic) -> Number? {
    override fun invoke(it: ExtendedApplicationStatistic): Number? {
        return it.cpuTimePerTransactionOrN1
    }
}

/**
 * Per-transaction ratio with -1 passed through unchanged.
 */
internal object SqlCountPerTransactionValue : (ExtendedApplicationStatistic) -> Number? {
    override fun invoke(it: ExtendedApplicationStatistic): Number? {
        return it.sqlCountPerTransactionOrN1
    }
}

internal object SqlTimeSumValue : (ExtendedApplicationStatistic) -> Number? {
    override fun invoke(it: ExtendedApplicationStatistic): Number? {
        return it.original.sqlTimeSum
    }
}

internal object ExternalCallCountPerTransactionValue : (ExtendedApplicationStatistic) -> Number? {
    override fun invoke(it: ExtendedApplicationStatistic): Number? {
        return it.externalCallCountPerTransactionOrN1
    }
}

internal object ExternalCallTimeSumValue : (ExtendedApplicationStatistic) -> Number? {
    override fun invoke(it: ExtendedApplicationStatistic): Number? {
        return it.original.externalCallTimeSum
    }
}

/**
 * Another per-transaction ratio where the -1 sentinel is written to the table as is.
 */
internal object FetchCountPerTransactionValue : (ExtendedApplicationStatistic) -> Number? {
    override fun invoke(it: ExtendedApplicationStatistic): Number? {
        return it.fetchCountPerTransactionOrN1
    }
}

internal object FetchTimeSumValue : (ExtendedApplicationStatistic) -> Number? {
    override fun invoke(it: ExtendedApplicationStatistic): Number? {
        return it.original.fetchTimeSum
    }
}

/**
 * Last column of the layout; its position must stay in step with the end of metricColumns.
 */
internal object CpuTimeSumValue : (ExtendedApplicationStatistic) -> Number? {
    override fun invoke(it: ExtendedApplicationStatistic): Number? {
        return it.original.cpuTimeSum
    }
}
