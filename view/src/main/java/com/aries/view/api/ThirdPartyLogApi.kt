package com.aries.view.api

import com.aries.data.viewdata.TransactionViewData
import com.aries.view.Logger
import com.aries.view.export.DataServerServiceForExport
import java.sql.Timestamp
import java.time.ZoneId
import java.util.TimeZone
import java.util.concurrent.Semaphore
import kotlinx.coroutines.runBlocking

object ThirdPartyLogApi {

    /**
     * At most 20 log-server requests run at once; extra callers are refused at once and never
     * queued.
     */
    private const val concurrentLimit = 20
    private val semaphore = Semaphore(concurrentLimit)

    const val responseLimitInMB = 10

    /**
     * getLatestInstanceIpAddress
     *
     * inputs : domain id, instance id
     * output : ip address of the instance
     */
    var getLatestInstanceIpAddress : (Short, Short) -> String? = { domainId: Short, instanceId: Short ->
        // TODO We may increase performance by using specified API that get the information about just one instance instead of the whole instacne.
        runBlocking { DataServerServiceForExport.callGetAllAgentList(domainId) }.find { it.instanceId == instanceId }?.remoteAddress
    }

    /**
     * getTransaction.
     *
     * inputs : domain id, query parameters (Map<String, String>)
     * outputs : TransactionViewData
     */
    var getTransaction : (Short, Map<String, String>) -> TransactionViewData? = { domainId: Short, query: Map<String, String> ->
        val transactionId : Long = query["transactionId"]!!.toLong()
        val collectTime : Long = query["transactionCollectTime"]!!.toLong()
        SpringContext.getXviewService().searchByTxid(domainId, collectTime - 1000, collectTime + 1000, transactionId)
    }

    /**
     * Get log file of the specified transaction from the third party application server
     *
     * @param subPath contains domain id and instance id
     * @param query contains transaction id and collect time of the transaction
     * @return the result of this API
     */
    fun process(subPath: List<String>, query: Map<String, String>): JsonResponse {
        val result = processAsResult(subPath, query)
        return JsonResponse(mapOf(
            "thirdPartyResult" to if (result.success) "SUCCESS" else "FAIL",
            "description" to result.content
        ))
    }

    /**
     * Every failure, thrown ones included, comes back as a Result with success false.
     */
    private fun processAsResult(subPath: List<String>, query: Map<String, String>): Result {
        // The permit is taken before the try, so finally releases only a permit that was actually
        // acquired.
        if (! semaphore.tryAcquire()) return Result(false, "Too much concurrent request to the log server. limit=$concurrentLimit")
        try {
            val config = TamisLogServer.getConfig() ?: return Result(false, "No Configuration")
            // A missing or non-numeric path segment throws and is caught below as a general error.
            val domainId = subPath[0].toShort()
            val instanceId = subPath[1].toShort()
            val transaction = getTransaction(domainId, query) ?: return Result(false, "Not Exist Transaction. query=$query")
            val ipAddress = getLatestInstanceIpAddress(domainId, instanceId) ?: return Result(false, "No Ip Address Information for instance($instanceId)")

            return requestCheckThenDownload(instanceId, ipAddress, transaction, config)
        } catch (e : SimpleHttpClient.TimeoutException) {
            return Result(false, "Time out. limit=20000ms, url=${e.url}")
        } catch (t: Throwable) {
            Logger.warn(t)
            return Result(false, "Error has occurred ($t). See log files for detail.")
        } finally {
            semaphore.release()
        }
    }

    fun requestCheckThenDownload(instanceId: Short, ipAddress: String, transaction: TransactionViewData, config: TamisLogServer.Config): Result {
        val userid = "j5-transaction:${transaction.id}"
        // The same userid goes to both calls and links the download to this check. The file name
        // is only shown in the output.
        val (success, fileNameOrErrorMessage) = requestCheck(instanceId, ipAddress, transaction, config, userid)
        if (! success) return Result(false, fileNameOrErrorMessage)

        return requestDownload(instanceId, ipAddress, userid, config, fileNameOrErrorMessage, transaction)
    }

    /**
     * requestCheck
     *
     * Third party application server provide an API that responds with the log file name related to the request.
     * Users of this Api always should call requestCheck() before requestDownload().
     */
    private fun requestCheck(instanceId: Short, ipAddress: String, transaction: TransactionViewData, config: TamisLogServer.Config, requestId: String) : Pair<Boolean, String> {
        // The range starts when the transaction began and ends one second after it was collected,
        // e.g. collect 10000 and elapsed 300 give 9700..11000.
        val startTime = transaction.collectTime - transaction.elapsedTime
        val endTime = transaction.collectTime + 1000

        val adjustedStartTime = adjustRequestTime(config, startTime)
        val adjustedEndTime = adjustRequestTime(config, endTime)

        val (status, content) = TamisService.request("http://${config.hostPort}/restapi/check?token=${config.authToken}&address=$ipAddress&sourceid=$instanceId&start=$adjustedStartTime&end=$adjustedEndTime&userid=$requestId")
        return if(status == 200) {
            Logger.debug("success. content=$content")
            true to fileNameFromCheckResult(content!!)
        } else {
            // Non-200 content must not be null; a null throws and is reported as an error.
            val timestampFail = isTimestampFail(content!!)
            false to (if(timestampFail) { "Timestamp has not been set. The log of response range time cannot be retrieved." } else { serverErrorMessageOf(content) })
        }
    }

    private fun adjustRequestTime(config: TamisLogServer.Config, time: Long): Long {
        return adjustRequestTime(config.shiftHour, time)
    }

    @Suppress("MemberVisibilityCanBePrivate")
    fun adjustRequestTime(shiftHour : Int?, time: Long): Long {
        // Without shiftHour, the system zone's raw offset is subtracted, which ignores daylight
        // saving.
        val timezoneAdjusted = if (shiftHour == null) {
            val now = Timestamp(time)
            val localTZ = TimeZone.getTimeZone(ZoneId.systemDefault())
            val zoneOffset : Long = (localTZ.rawOffset).toLong()
            now.time + (-1 * zoneOffset)
        } else {
            // This is Int arithmetic, so shiftHour must stay within ±596. Example: shiftHour 9 and
            // time 1500 give 32401500, truncated to 32401000.
            time + shiftHour * 60 * 60 * 1000
        }
        // Truncate to whole seconds.
        val secAdjusted = timezoneAdjusted / 1000 * 1000
        return secAdjusted
    }

    /**
     * isTimestampFail
     *
     * Returns true when nothing but whitespace stands between the colon after "timestamppattern"
     * and the next "false" in the response, i.e. when the field is set to false.
     */
    fun isTimestampFail(content: String): Boolean {
        // If the key is absent, the search runs over the whole content.
        return content.substringAfter("\"timestamppattern\"")
            .substringAfter(":")
            .substringBefore("false")
            .trim()
            .isEmpty()
    }

    /**
     * fileNameFromCheckResult
     *
     * Parses the log file name from the response of requestCheck().
     */
    fun fileNameFromCheckResult(content: String): String {
        // If "filename" is absent, the first quoted string in the whole content is returned, e.g.
        // {"filename":"a.log"} gives a.log.
        return content.substringAfter("filename")
            .substringAfter(":")
            .substringAfter("\"")
            .substringBefore("\"")
    }

    private fun requestDownload(instanceId: Short, ipAddress: String, requestId: String, config: TamisLogServer.Config, fileName: String, transaction: TransactionViewData): Result {
        val (status, content) = TamisService.request("http://${config.hostPort}/restapi/LogDownload?token=${config.authToken}&address=${ipAddress}&sourceid=${instanceId}&userid=${requestId}")
        return if (status == 200) {
            // A 200 with null content is reported as over the size limit.
            if (content != null) {
                ///todo add fullUgidEventId
                val displayLines = listOf(
                    "APPLICATION :" +
                        " ${transaction.applicationName}" +
                        " (" +
                        "${transaction.id}" +
                    ")",
                    "Log File Name : $fileName",
                    "",
                    (1..80).joinToString("") { "-" },
                    content
                )
                // Header, file name, a blank line, then an 80-dash rule above the log text.
                Result(true, displayLines.joinToString("\n"))
            } else {
                Result(false, "Too big long file size. size > ${responseLimitInMB}MB")
            }
        } else {
            Result(false, serverErrorMessageOf(content!!))
        }
    }

    private fun serverErrorMessageOf(content: String) = "Error from the log server. content=$content"

    data class Result(val success: Boolean, val content: String)

}
