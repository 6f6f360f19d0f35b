/*
 * Writes the full profile text of a set of transactions into one text file under a "profiles"
 * directory of the work path. process counts the requested transactions, then hands
 * MyBackgroundJobLauncher a job that looks the transactions up through XViewService in two ways
 * (txid lists per domain, and an explicit transaction list) and merges them. The job then writes a
 * header and fetches each transaction's profile text from XviewController. A shared AtomicInteger
 * drives the progress messages sent through the launcher's status callback, and
 * ensureExportDirectory runs before the job so the file's directory exists.
 */
package com.aries.view.mybackgroundjob

import com.aries.data.viewdata.TransactionViewData
import com.aries.view.Logger
import com.aries.view.config.ConfigValue
import com.aries.view.core.nio.DataServerException
import com.aries.view.service.perf.XViewService
import com.aries.view.util.ServerPathUtil
import com.aries.view.web.SqlProfileVariableFillingOption
import com.aries.view.web.XviewController
import java.io.BufferedWriter
import java.io.File
import java.io.FileNotFoundException
import java.io.FileWriter
import java.io.IOException
import java.nio.file.Files
import java.time.LocalDateTime
import java.time.format.DateTimeFormatter
import java.util.concurrent.atomic.AtomicInteger
import java.util.function.Consumer
import org.springframework.web.context.WebApplicationContext

class ExportAllProfileProcessor(context: WebApplicationContext):MyBackgroundJobProcessor<ExportAllProfileParameter> {
    private val xviewService = context.getBean(XViewService::class.java)
    private val xviewController = context.getBean(XviewController::class.java)
    private val rootPath:String
    private val dateFormatter = DateTimeFormatter.ofPattern("yyyyMMddHHmmss")

    init {
        // Computed once at construction; ensureExportDirectory and createFile both depend on this
        // path.
        rootPath = ServerPathUtil.getRootAbsPath(ConfigValue.work_path) + File.separator + "profiles"
    }

    override fun process(collectTime: LocalDateTime, parameter:ExportAllProfileParameter) {
        ensureExportDirectory()

        // The total comes from the request, not from search results. For example, txidMap
        // {1:[a,b], 2:[c]} plus 2 listed transactions gives 5, even if some ids are never found,
        // so the header and progress total can exceed the profiles written.
        val transactionCountV1 = parameter.txidMap.map { it.value.size }.sum()
        val transactionCountV2 = parameter.transactions.size
        val transactionCount = transactionCountV1 + transactionCountV2
        MyBackgroundJobLauncher.execute(MyBackgroundJobType.EXPORT_ALL_PROFILES, readyMessageOf(transactionCount)) {
            statusUpdater: (msg:String) -> Unit -> run {
                val processingCount = AtomicInteger(0)
                try {
                    // Each domain is searched over the request's adjusted time range, then the
                    // pairs are sorted by domain id and then by collect time.
                    val orderedTransactionsV1 = parameter.txidMap.entries
                        .flatMap { txidEntry ->
                            xviewService
                                .searchKeys(
                                    txidEntry.key, parameter.adjustedStartTime, parameter.adjustedEndTime, txidEntry.value.toLongArray()
                                )
                                .get().map { txidEntry.key to it }
                        }.sortedWith(compareBy({ it.first }, { it.second.collectTime }))

                    val transactionsByDomain = parameter.transactions.groupBy { it.domainId }
                    // Each domain is searched only between the earliest and latest collect time of
                    // its own transactions, e.g. times 100, 250 and 180 give 100..250. groupBy
                    // yields no empty group, so minOrNull and maxOrNull never return null here.
                    val transactionMap = transactionsByDomain.map { entry ->
                        val collectTimes = entry.value.map { it.collectTime }
                        val start = collectTimes.minOrNull()!!
                        val end = collectTimes.maxOrNull()!!
                        entry.key to xviewService.searchKeys(
                            entry.key,
                            start,
                            end,
                            entry.value.map { it.transactionId }.toLongArray()
                        ).get().associateBy { it.id }
                    }.toMap()
                    // Keeps the caller's order of parameter.transactions and silently drops ids
                    // the search did not return. Every domainId is a key of transactionMap, so the
                    // outer lookup always hits.
                    val orderedTransactionV2 = parameter.transactions.mapNotNull { i ->
                        transactionMap[i.domainId]!![i.transactionId]?.let { i.domainId to it }
                    }
                    // Entries from txidMap come first, followed by those from the explicit list.
                    val mergedOrderedTransactions = orderedTransactionsV1 + orderedTransactionV2
                    // Append mode means a second export by the same user with the same
                    // second-resolution collect time adds to the existing file. use closes the
                    // writer even when an exception escapes.
                    openAppendModeFile(createFile(parameter.userId, collectTime)).use {
                        write(it, getProfileFileHeader(transactionCount))
                        for ((domainId, transaction) in mergedOrderedTransactions) {
                            writeProfileByTransaction(
                                it,
                                parameter.option,
                                domainId,
                                processingCount,
                                transactionCount,
                                statusUpdater
                            ).accept(transaction)
                        }
                    }
                } catch (e: DataServerException) {
                    // These failures are only logged and not rethrown, so the job ends without
                    // passing an error to the launcher.
                    Logger.warn(e.message)
                } catch (e: FileNotFoundException) {
                    Logger.warn("Cannot create profile export file in $rootPath")
                    e.printStackTrace()
                } catch (e: IOException) {
                    Logger.warn("Failed to write profile. msg=" + e.message)
                }
            }
        }
    }

    private fun writeProfileByTransaction(
        writer: BufferedWriter,
        option: SqlProfileVariableFillingOption,
        domainId:Short,
        processingCount:AtomicInteger,
        allCount:Int,
        statusUpdater:(String) ->Unit
    ): Consumer<TransactionViewData> {
        return object : Consumer<TransactionViewData> {
            override fun accept(transaction: TransactionViewData) {
                writeProfile(writer, getProfileOrEmpty(option, domainId, transaction))
                // The check runs before the increment, so messages go out at 0, 1000, 2000 and so
                // on, each reporting how many were done before this transaction.
                if (processingCount.get() % 1000 == 0) {
                    updateProcessingStatus(statusUpdater, processingCount.get(), allCount)
                }
                processingCount.getAndIncrement()
            }
        }
    }

    private fun readyMessageOf(transactionCount: Int):String {
        return "Ready (transactions=$transactionCount)"
    }

    private fun updateProcessingStatus(statusUpdater: (msg: String) -> Unit, processingCount: Int, allCount: Int) {
        statusUpdater("Processing ($processingCount/$allCount)")
    }

    /**
     * An empty profile, such as the result of a DataServerException in getProfileOrEmpty, writes
     * nothing. A write failure is logged per profile, so the export loop keeps going.
     */
    fun writeProfile(writer: BufferedWriter, profile: String) {
        if (profile.isEmpty()) {
            return
        }
        try {
            write(writer, profile)
            write(writer, "\n\n\n\n\n")
        } catch (e: IOException) {
            Logger.warn("Failed to write profile. msg=" + e.message)
        }
    }

    private fun getProfileOrEmpty(option: SqlProfileVariableFillingOption, domainId: Short, transaction: TransactionViewData): String {
        return try {
            // The query window starts at collectTime minus elapsedTime, e.g. collect 5000 and
            // elapsed 1200 give 3800..5000.
            val map = xviewController.getProfileText(
                domainId,
                transaction.id,
                transaction.collectTime - transaction.elapsedTime,
                transaction.collectTime,
                transaction,
                XviewController.PROFILE_MAX_SIZE,
                option
            )
            // If "text" is absent or not a String, the cast throws, and that exception is not
            // caught here.
            map["text"] as String
        } catch (e: DataServerException) {
            Logger.warn(e.message)
            ""
        }
    }

    fun ensureExportDirectory() {
        // Creates the work path root first, then the profiles subdirectory beneath it if missing.
        ServerPathUtil.createRootAbsPath(ConfigValue.work_path)
        val outputDir = File(rootPath)
        if (!outputDir.exists()) {
            Files.createDirectories(outputDir.toPath())
        }
    }

    private fun getProfileFileHeader(totalCount:Int): String {
        val sb = StringBuffer()
        // Header lines use CRLF breaks, while the trailing gap uses the same five LF breaks that
        // separate profiles.
        sb.append("\r\n---------------------------------------------------------------------------------------------------------------------")
        sb.append("\r\nTotal Transaction : $totalCount")
        sb.append("\r\n---------------------------------------------------------------------------------------------------------------------")
        sb.append("\n\n\n\n\n")
        return sb.toString()
    }

    fun createFile(userId: String, collectTime:LocalDateTime): File {
        // The name is the user id plus the collect time formatted as yyyyMMddHHmmss, so only
        // exports by the same user within the same second share a file.
        val profileFileName = userId + "_" + dateFormatter.format(collectTime) +  ".txt"
        val profileFilePath = rootPath + File.separator + profileFileName
        return File(profileFilePath)
    }

    @Throws(FileNotFoundException::class)
    fun openAppendModeFile(file: File): BufferedWriter {
        // The second FileWriter argument opens in append mode, and the platform default charset is
        // used.
        return BufferedWriter(FileWriter(file, true))
    }

    @Throws(IOException::class)
    private fun write(writer: BufferedWriter, contents:String) {
        writer.write(contents)
    }
}
