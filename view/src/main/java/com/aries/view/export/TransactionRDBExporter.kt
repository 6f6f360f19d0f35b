/*
 * Exports transaction records into relational tables, either for one minute or for every minute of
 * a day, with one table per domain and optionally one per day. For one minute, each domain's
 * transactions are read on a three-thread pool by paging through a search session, then mapped
 * into rows of metric column values. The writes take a lock on the shared connection, and for each
 * domain they ensure the table exists, delete that minute's rows and batch-insert the new ones.
 * Because of the delete, re-exporting the same minute replaces its rows instead of adding more. If
 * a data server is down, only a warning is logged for that domain.
 */
package com.aries.view.export

import com.aries.data.viewdata.CreateXViewSearchSessionViewData
import com.aries.data.viewdata.SearchXViewBySessionSearchCondition
import com.aries.data.viewdata.TransactionViewData
import com.aries.view.core.nio.DataServerDownException
import com.aries.view.service.perf.XViewSearcherBySession
import com.aries.view.service.perf.XViewServiceImpl
import java.sql.Connection
import java.time.LocalDate
import java.time.LocalDateTime
import java.util.concurrent.Executors
import java.util.concurrent.TimeUnit

object TransactionRDBExporter {

  private const val collectTime = "collect_time"

  fun export(
    connection: Connection,
    targetDate: LocalDate,
    domainIds: Set<Short>
  ) {
    val rangesOn1MinuteOnGivenDay = RangeStartTimesInDay.of1MinuteUnit(targetDate)
    // Minutes are exported one after another, and each one creates and shuts down its own pool.
    rangesOn1MinuteOnGivenDay.forEach { export(connection, it, domainIds) }
  }

  fun export(
    connection: Connection,
    minuteStartTime: LocalDateTime,
    domainIds: Set<Short>
  ) {
    // Half-open range, e.g. 10:05 gives [10:05, 10:06), which matches the delete predicate start
    // <= collect_time < end.
    val range = minuteStartTime.plusMinutes(1).let { end -> LocalDateTimeRange(minuteStartTime, end) }

    val threadPool = Executors.newFixedThreadPool(3)

    try {
      val jobs = domainIds.shuffled().mapNotNull { domainId ->
        threadPool.submit {
          try {
            val dataElements = readRows(domainId, range)
            // Reads run in parallel, but writes are serialized on the connection object, so only
            // one domain uses it at a time.
            synchronized(connection) { processRows(connection, domainId, range, dataElements) }
          } catch (e: DataServerDownException) {
            RDBExportRunOnEachDomain.logWarn("transaction export", domainId, e)
          }
        }
      }
      // Any failure other than DataServerDownException comes back here wrapped by get() and stops
      // the remaining waits, while finally still shuts the pool down.
      jobs.forEach { it.get() }
    } finally {
      threadPool.shutdown()
      // Waits without a time limit for jobs that are still running.
      threadPool.awaitTermination(Long.MAX_VALUE, TimeUnit.MILLISECONDS)
    }
  }

  internal fun readRows(domainId: Short, range: LocalDateTimeRange): List<List<Any?>> {
    val startTime = LocalTimeStamp.of(range.start)
    val endTime = LocalTimeStamp.of(range.end)

    val start = System.currentTimeMillis()
    val transactions = readAllTransactions(domainId, startTime, endTime)
    // Elapsed time covers only the read, not the row mapping.
    val elapsed = System.currentTimeMillis() - start
    RDBExportLog.info("Read transactions. domain=$domainId, count=${transactions.size}, elapsed=${elapsed}ms")

    return rowsFrom(transactions)
  }

  internal fun processRows(connection: Connection, domainId: Short, range: LocalDateTimeRange, rows: List<List<Any?>>) {
    val tableName = tableNameOf(domainId, range.start)

    ensureTableExist(connection, tableName)

    val startTime = LocalTimeStamp.of(range.start)
    val endTime = LocalTimeStamp.of(range.end)
    // Both bounds are put into the SQL text as numeric literals.
    DeleteDuplicatesBeforeBatchInsert.delete(connection, "DELETE FROM $tableName WHERE $startTime <= $collectTime AND $collectTime < $endTime")

    RangedDomainRecordInsert.execute(connection, tableName, rows, RangedDomainRecordInsert.LogMaterial(domainId, null, range))

  }

  private fun readAllTransactions(domainId: Short, startTime: Long, endTime: Long): List<TransactionViewData> {
    return readAllTransactionsV2(domainId, startTime, endTime)
  }

  private fun readAllTransactionsV1(domainId: Short, startTime: Long, endTime: Long): List<TransactionViewData> {
    val transactions = XViewServiceImpl.searchByTimeRangeV2(domainId, intArrayOf(), startTime, endTime)
    return transactions
  }

  private fun readAllTransactionsV2(domainId: Short, startTime: Long, endTime: Long): List<TransactionViewData> {
    val sessionSearchCondition = CreateXViewSearchSessionViewData(
        startTime, endTime,
        false, 0,
        listOf(),
        listOf(),
        listOf(),
        listOf(),
        listOf(),
        listOf(),
        listOf(),
        listOf(),
        listOf(),
        listOf(),
        listOf(),
        listOf(),
        listOf(),
        listOf()
    )

    val sessionKey = XViewSearcherBySession.createXviewSearchSession(domainId, sessionSearchCondition)

    val transactions = mutableListOf<TransactionViewData>()

    try {
      // Page through the search session until the server reports completion
      do {
        // Each call fetches the next page of the same session, so pages are appended in server
        // order.
        val searchResult = XViewSearcherBySession.searchNextV4(domainId, SearchXViewBySessionSearchCondition(sessionKey))
        transactions += searchResult.transactions
      } while (!searchResult.complete)
    } finally {
      // The session is expired even when paging throws.
      XViewSearcherBySession.callExpiring(domainId, sessionKey)
    }

    return transactions
  }

  private fun tableNameOf(domainId: Short, time: LocalDateTime): String {
    val base = "transaction_$domainId"

    // If no config is loaded, the null check falls to false, giving one table per domain, e.g.
    // transaction_7, instead of transaction_7_ followed by the yyyyMMdd date of the range start.
    return if (RDBExportConfigLoader.loaded?.dailyTransactionTable == true) {
      val yyyyMMdd = time.format(YYYYMMDDFormatter)
      base + "_$yyyyMMdd"
    } else {
      base
    }

  }

  fun ensureTableExist(connection: Connection, tableName: String) {
    val columns = TransactionExportMetricColumns.all.map { it.column }
    TableCreator.ensureExist(connection, tableName, columns, listOf(listOf(collectTime)))
  }

  /**
   * Unlike processRows, this performs no delete and no table check first.
   */
  fun insertAll(
    connection: Connection,
    tableName: String,
    list: List<TransactionViewData>,
    logMaterial: RangedDomainRecordInsert.LogMaterial
  ) {
    val dataElements = rowsFrom(list)
    RangedDomainRecordInsert.execute(connection, tableName, dataElements, logMaterial)
  }

  /**
   * Values use the same column order as ensureTableExist, so each row lines up with the table's
   * columns.
   */
  private fun rowsFrom(list: List<TransactionViewData>): List<List<Any?>> =
    list.map { transaction ->
      TransactionExportMetricColumns.all.map { column -> column.valueOf(transaction) }
    }
}
