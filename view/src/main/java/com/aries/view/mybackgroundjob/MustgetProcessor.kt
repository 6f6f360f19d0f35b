/*
 * Builds a per-user diagnostic bundle on disk for one batch time, gathering agent environments,
 * agent options, agent logs, data server environments and logs, and the view server's own log
 * folder. process runs startJob first, on the calling thread; it records in the shared
 * agentFeatures map whether each "domainId:instanceId" agent is supported and creates the root
 * folder that rootPath points to. collect then submits six tasks to a background executor and
 * returns without waiting; each task writes one subfolder under rootPath. Each task registers a
 * ready status under its own generated job id, reports progress as items are written, and removes
 * that status in finally blocks. Per-item failures are logged and the loop moves on to the next
 * item.
 */
package com.aries.view.mybackgroundjob

import aries.lang.TableHelper
import aries.util.IdGen

import ch.qos.logback.classic.LoggerContext
import ch.qos.logback.core.FileAppender

import com.aries.data.SupportedAgentFeatureChecker
import com.aries.view.Logger
import com.aries.view.concurrent.ViewServerManagedExecutors
import com.aries.view.config.ConfigValue
import com.aries.view.core.nio.DataServerException
import com.aries.view.helper.ViewFormatHelper
import com.aries.view.service.agent.AgentCheckService
import com.aries.view.service.agent.AgentConfigService
import com.aries.view.service.mng.AgentService
import com.aries.view.service.mng.DataServerService
import com.aries.view.service.perf.CommandCallTimeout
import com.aries.view.util.ServerPathUtil

import java.io.BufferedOutputStream
import java.io.BufferedWriter
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.FileWriter
import java.io.IOException
import java.io.InputStream
import java.io.OutputStream
import java.text.SimpleDateFormat
import java.time.LocalDateTime
import java.util.Date
import java.util.HashMap

import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import org.slf4j.LoggerFactory
import org.springframework.web.context.WebApplicationContext

/**
 * Mustget 수집 파일 생성 클래스
 */
class MustgetProcessor(context: WebApplicationContext) : MyBackgroundJobProcessor<MustgetParameter> {

    /**
     * The map lives in the companion, so its entries are shared by every processor instance and
     * carry over between runs; a later startJob overwrites the entry for the same key.
     */
    companion object {
        /**
         * Compared with the message returned by ViewFormatHelper.getAgentFeatureMessage; only an
         * exact match marks an agent as supported.
         */
        private const val SUPPORTED = "Supported"
        /**
         * Feature code passed to SupportedAgentFeatureChecker and ViewFormatHelper; its result
         * decides whether agent config and agent log collection run for an instance.
         */
        private const val MINIMUM_SUPPORTING_FEATURE: Short = 44

        private val agentFeatures: MutableMap<String, Boolean> = HashMap<String, Boolean>()
    }

    /**
     * Services are looked up once from the Spring context when the processor is constructed.
     */
    private val agentCheckService = context.getBean(AgentCheckService::class.java)
    private val agentConfigService = context.getBean(AgentConfigService::class.java)
    private val agentService = context.getBean(AgentService::class.java)
    private val dataServerService = context.getBean(DataServerService::class.java)

    /**
     * Set by startJob. Every file writer builds its paths by concatenating this value, so the
     * writers must not run before startJob.
     */
    private var rootPath: String? = null
    private var userId: String? = null

    /**
     * All six tasks share the domain list fetched once here, and each runs on its own on the
     * executor, so the order of their output and statuses is not fixed.
     */
    private fun collect(param: MustgetParameter) {
        val domains = param.getAllDomain(param.batchTime)

        // agent_env/{domainId}/{instanceId}.json
        val agentEnvJobId = IdGen.nextLong()
        val agentEnvStatus = "Collecting agent environment data"
        // The ready status is set before submitting, so the job shows up while the task is still
        // queued.
        updateReadyStatus(agentEnvJobId, agentEnvStatus)
        ViewServerManagedExecutors.MY_BACKGROUND_JOB_PROCESSOR.execute {
            domains.forEach { domain ->
                domain.instanceList.forEach { instance ->
                    try {
                        // A null result from env skips the instance, and no file is written for
                        // it.
                        agentCheckService.env(domain.domainId, instance.instanceOid)?.let { data ->
                            TableHelper(data).let { agentEnvInfo ->
                                val jsonArray = JSONArray()
                                (0 until agentEnvInfo.size()).forEach { row ->
                                    jsonArray.put(row, JSONObject().apply {
                                        // Type and key are upper-cased and value is kept as is; a
                                        // row with type "java" and key "java.home" becomes "JAVA"
                                        // and "JAVA.HOME".
                                        put("type", agentEnvInfo.stringValue(row, "type").toUpperCase())
                                        put("key", agentEnvInfo.stringValue(row, "key").toUpperCase())
                                        put("value", agentEnvInfo.stringValue(row, "value"))
                                    })
                                }
                                // The data is fetched by instanceOid, but the file is named after
                                // instanceId, giving agent_env/{domainId}/{instanceId}.json.
                                createEnvInfoFiles(domain.domainId, instance.instanceId, jsonArray.toString())
                                updateProcessingStatus(agentEnvJobId, "$agentEnvStatus (${domain.domainId}:${instance.instanceOid})")
                            }
                        }
                    } catch (ex: DataServerException) {
                        // Each caught failure affects only this instance; the forEach goes on with
                        // the next one.
                        Logger.error(ex)
                    } catch (ex: JSONException) {
                        Logger.error(ex)
                    } catch (ex: IOException) {
                        Logger.error(ex)
                    } catch (ex: InterruptedException) {
                        Logger.error(ex)
                        // Restores the interrupt flag that catching InterruptedException cleared,
                        // so the executor thread can still see it.
                        Thread.currentThread().interrupt()
                    } finally {
                        // This finally runs once per instance, not once per task.
                        MyBackgroundJobManager.removeRunningStatus(agentEnvJobId)
                    }
                }
            }
        }

        // agent_config/{domainId}/{instanceId}.json
        val agentConfigJobId = IdGen.nextLong()
        val agentConfigStatus = "Collecting agent configuration data"
        updateReadyStatus(agentConfigJobId, agentConfigStatus)
        ViewServerManagedExecutors.MY_BACKGROUND_JOB_PROCESSOR.execute {
            domains.forEach { domain ->
                domain.instanceList.forEach { instance ->
                    val isSupportOption = agentFeatures[domain.domainId.toString() + ":" + instance.instanceId]

                    // Needs startJob to have stored an entry for this instance; a missing key
                    // makes the !! throw.
                    if (isSupportOption!!) {
                        try {
                            agentConfigService.getAgentOptionList(domain.domainId, instance.instanceOid)?.let { optionList ->
                                val jsonArray = JSONArray()
                                // Uses the list index as the array position, so the JSON order
                                // matches the option list order.
                                optionList.indices.forEach { i ->
                                    val option = optionList[i]

                                    val jsonObject = JSONObject()
                                    jsonObject.put("key", option.key)
                                    jsonObject.put("value", option.value)

                                    jsonArray.put(i, jsonObject)
                                }
                                createAgentOptionFiles(domain.domainId, instance.instanceId, jsonArray.toString())
                                updateProcessingStatus(agentConfigJobId, "$agentConfigStatus (${domain.domainId}:${instance.instanceOid})")
                            }
                        } catch (ex: DataServerException) {
                            Logger.error(ex)
                        } catch (ex: JSONException) {
                            Logger.error(ex)
                        } catch (ex: IOException) {
                            Logger.error(ex)
                        } catch (ex: InterruptedException) {
                            Logger.error(ex)
                            Thread.currentThread().interrupt()
                        } finally {
                            MyBackgroundJobManager.removeRunningStatus(agentConfigJobId)
                        }
                    }
                }
            }
            // Runs after all domains are done, including when no instance was supported and the
            // finally above never ran.
            MyBackgroundJobManager.removeRunningStatus(agentConfigJobId)
        }

        // agent_log/{domainId}/{instanceId}/{name}
        val agentLogJobId = IdGen.nextLong()
        val agentLogStatus = "Collecting agent log files"
        updateReadyStatus(agentLogJobId, agentLogStatus)
        ViewServerManagedExecutors.MY_BACKGROUND_JOB_PROCESSOR.execute {
            domains.forEach { domain ->
                domain.instanceList.forEach { instance ->
                    val isSupportLog = agentFeatures[domain.domainId.toString() + ":" + instance.instanceId]
                    if (isSupportLog!!) {
                        try {
                            // Each entry is a map with a "name" and a "length". The whole listing
                            // for the instance is one try block, so one failure stops the rest of
                            // that instance's logs.
                            agentService.findPeriodAgentLogList(domain.domainId, instance.instanceOid, CommandCallTimeout()).forEach { logFileInfo ->
                                val logfileName = logFileInfo["name"] as String?
                                val fileLength = logFileInfo["length"] as Long
                                // Empty logs are skipped without fetching their contents.
                                if (fileLength > 0L) {
                                    val data = agentService.getAgentLogFile(domain.domainId, instance.instanceOid, logfileName)
                                    if (data != null) {
                                        // The agent-supplied name goes into the path as is;
                                        // createLogFiles rejects names that resolve outside the
                                        // instance folder.
                                        createLogFiles(domain.domainId, instance.instanceId, logfileName, data)
                                        updateProcessingStatus(agentLogJobId, "$agentLogStatus (${domain.domainId}:${instance.instanceOid})")
                                    }
                                }
                            }
                        } catch (ex: DataServerException) {
                            Logger.error(ex)
                        } catch (ex: InterruptedException) {
                            Logger.error(ex)
                            Thread.currentThread().interrupt()
                        } finally {
                            MyBackgroundJobManager.removeRunningStatus(agentLogJobId)
                        }
                    }
                }
            }
            MyBackgroundJobManager.removeRunningStatus(agentLogJobId)
        }

        // dataserver_env/{domainId}.json
        val serverEnvJobId = IdGen.nextLong()
        val serverEnvStatus = "Collecting server environment data"
        updateReadyStatus(serverEnvJobId, serverEnvStatus)
        ViewServerManagedExecutors.MY_BACKGROUND_JOB_PROCESSOR.execute {
            domains.forEach { domain ->
                try {
                    // Runs once per domain; there is no per-instance level for the data server.
                    dataServerService.getDataServerEnvList(domain.domainId).let { envList ->
                        val jsonArray = JSONArray()
                        envList.indices.forEach { i ->
                            val env = envList[i]

                            val jsonObject = JSONObject()
                            // Maps the type byte to a label: 2 becomes "JAVA", 3 becomes "ETC",
                            // and any other value, for example 1, becomes "SYSTEM".
                            jsonObject.put("type", when (env.type) {
                                2.toByte() -> "JAVA"
                                3.toByte() -> "ETC"
                                else -> "SYSTEM"
                            })
                            jsonObject.put("key", env.key.toUpperCase())
                            jsonObject.put("value", env.value)

                            jsonArray.put(i, jsonObject)
                        }
                        // Writes dataserver_env/{domainId}.json.
                        createDsEnvInfoFiles(domain.domainId, jsonArray.toString())
                        updateProcessingStatus(serverEnvJobId, "$serverEnvStatus (${domain.domainId})")
                    }
                } catch (ex: DataServerException) {
                    Logger.error(ex)
                } catch (ex: IOException) {
                    Logger.error(ex)
                } catch (ex: JSONException) {
                    Logger.error(ex)
                } catch (ex: InterruptedException) {
                    Logger.error(ex)
                    Thread.currentThread().interrupt()
                } finally {
                    MyBackgroundJobManager.removeRunningStatus(serverEnvJobId)
                }
            }
        }

        // dataserver_log/{domainId}/{name}
        val serverLogJobId = IdGen.nextLong()
        val serverLogStatus = "Collecting data server log files"
        updateReadyStatus(serverLogJobId, serverLogStatus)
        ViewServerManagedExecutors.MY_BACKGROUND_JOB_PROCESSOR.execute {
            domains.forEach { domain ->
                try {
                    // The list gives only names; each file's contents take a second call per file.
                    dataServerService.getDataServerLogList(domain.domainId).forEach { logfile ->
                        val log = dataServerService.getDataServerLogContents(domain.domainId, logfile.name)

                        val logfileName = log.name
                        // Kotlin's toByteArray() with no argument encodes as UTF-8.
                        val contents = log.contents.toByteArray()
                        createDsLogFiles(domain.domainId, logfileName, contents)
                        updateProcessingStatus(serverLogJobId, "$serverLogStatus (${domain.domainId})")
                    }
                } catch (ex: DataServerException) {
                    Logger.error(ex)
                } catch (ex: InterruptedException) {
                    Logger.error(ex)
                    Thread.currentThread().interrupt()
                } finally {
                    MyBackgroundJobManager.removeRunningStatus(serverLogJobId)
                }
            }
        }

        // viewserver_log: copy of the directory of the first file appender
        val viewServerLogJobId = IdGen.nextLong()
        val viewServerLogStatus = "Collecting view server log files"
        updateReadyStatus(viewServerLogJobId, viewServerLogStatus)
        ViewServerManagedExecutors.MY_BACKGROUND_JOB_PROCESSOR.execute {
            try {
                // Gathers the appenders attached to every logger in the logback context into one
                // flat list.
                val appenders = (LoggerFactory.getILoggerFactory() as LoggerContext).loggerList.flatMap { it.iteratorForAppenders().asSequence().toList() }
                val fileAppenderList = (appenders.filterIsInstance<FileAppender<*>>())
                var sourcePath: String? = null
                // Only the parent directory of the first FileAppender is used. return@forEach
                // leaves only the current lambda call, and the null check is what makes later
                // appenders be ignored.
                fileAppenderList.forEach {
                    it.file.let { file ->
                        if (sourcePath == null) {
                            sourcePath = File(file).parentFile.absolutePath
                            return@forEach
                        }
                    }
                }
                // With no file appender, nothing is copied, and the finally still clears the
                // status.
                if (sourcePath != null) {
                    val sourceLogFolder = File(sourcePath!!)
                    val targetLogFolder = File(rootPath + File.separator + "viewserver_log")
                    // Copies the whole directory tree recursively into viewserver_log under
                    // rootPath.
                    createVsLogFiles(sourceLogFolder, targetLogFolder)
                    updateProcessingStatus(viewServerLogJobId, viewServerLogStatus)
                }
            } catch (ex: InterruptedException) {
                Logger.error(ex)
                Thread.currentThread().interrupt()
            } finally {
                MyBackgroundJobManager.removeRunningStatus(viewServerLogJobId)
            }
        }
    }

    /**
     * Must finish before collect: it fills agentFeatures for every instance and sets userId and
     * rootPath.
     */
    private fun startJob(param: MustgetParameter) {
        param.getAllDomain(param.batchTime).forEach { domain ->
            domain.instanceList.forEach { instance ->
                val key = domain.domainId.toString() + ":" + instance.instanceId
                // The default stays in place when the agent lookup returns null, throws, or fails
                // the license and language check, so those agents are recorded as unsupported.
                var agentofObject = "Stopped"
                try {
                    val agent = agentService.findAgent(domain.domainId, instance.instanceOid, CommandCallTimeout())
                    if (agent != null) {
                        val connectedVersion = agent.connectedVersion
                        val languageType = agent.languageType
                        val licenseStatus = agent.licenseStatus
                        // Goes on only when licenseStatus is 3 and languageType is positive. For
                        // example, licenseStatus 3 with languageType 0 leaves the value at
                        // "Stopped".
                        if (!((licenseStatus != 3.toByte()) || (languageType <= 0))) {
                            val minimumSupportedVersion = SupportedAgentFeatureChecker
                                    .getMinimumSupportedVersionOrNull(
                                            languageType,
                                            MINIMUM_SUPPORTING_FEATURE
                                    )
                            val isSupportingMessageResource = SupportedAgentFeatureChecker
                                    .isSupporting(
                                            languageType, connectedVersion,
                                            MINIMUM_SUPPORTING_FEATURE
                                    )
                            agentofObject = ViewFormatHelper.getAgentFeatureMessage(
                                    languageType, licenseStatus,
                                    isSupportingMessageResource, minimumSupportedVersion,
                                    MINIMUM_SUPPORTING_FEATURE
                            )
                        }
                    }
                } catch (ex: DataServerException) {
                    Logger.error(ex)
                } finally {
                    // Stored in finally, so the flag is recorded even after a DataServerException;
                    // it is true only if the message equals SUPPORTED.
                    agentFeatures[key] = agentofObject == SUPPORTED
                }
            }
        }

        // The bundle root is the mustget folder under the configured work path.
        val mustgetPath = ServerPathUtil.getRootAbsPath(ConfigValue.work_path) + File.separator + "mustget"
        userId = param.userId
        ServerPathUtil.createRootAbsPath(ConfigValue.work_path)
        val mustgetFolder = File(mustgetPath)
        if (!mustgetFolder.exists()) {
            mustgetFolder.mkdirs()
        }
        // Gives a 14-digit timestamp, so rootPath becomes <work>/mustget/{userId}_{timestamp}; two
        // runs by the same user in the same second share a folder.
        val sf = SimpleDateFormat("yyyyMMddHHmmss")
        val date = sf.format(Date(param.batchTime))
        rootPath = mustgetPath + File.separator + userId + '_' + date

        val path = File(rootPath)
        if (!path.exists()) {
            path.mkdirs()
        }
    }

    /**
     * Writes agent_env/{sid}/{inst_id}.json and creates missing folders first. The writer opens in
     * append mode, so writing again into the same rootPath adds a second wrapped object to the
     * file instead of replacing it. An IOException from writing is logged here and does not reach
     * the caller.
     */
    @Throws(IOException::class)
    private fun createEnvInfoFiles(sid: Short, inst_id: Short, contents: String) {
        val envPath = rootPath + File.separator + "agent_env"
        val path = File(envPath)
        if (!path.exists()) {
            path.mkdirs()
        }
        val domainfolder = File(envPath + File.separator + sid)
        if (!domainfolder.exists()) {
            domainfolder.mkdirs()
        }
        val opFile = File(envPath + File.separator + sid + File.separator + inst_id + ".json")

        var fw: BufferedWriter? = null
        try {
            fw = BufferedWriter(
                FileWriter(
                    opFile,
                    true
                )
            )
            // Wraps the array as the "data" member of one JSON object.
            fw.write("{ \"data\": $contents }")
            fw.flush()
        } catch (e: IOException) {
            Logger.error(e)
        } finally {
            fw?.close()
        }
    }

    /**
     * Same as createEnvInfoFiles but under agent_config, also in append mode with the same "data"
     * wrapper.
     */
    @Throws(IOException::class)
    private fun createAgentOptionFiles(sid: Short, inst_id: Short, contents: String) {
        val confPath = rootPath + File.separator + "agent_config"
        val path = File(confPath)
        if (!path.exists()) {
            path.mkdirs()
        }
        val domainfolder = File(confPath + File.separator + sid)
        if (!domainfolder.exists()) {
            domainfolder.mkdirs()
        }
        val opFile = File(confPath + File.separator + sid + File.separator + inst_id + ".json")

        var fw: BufferedWriter? = null
        try {
            fw = BufferedWriter(
                FileWriter(
                    opFile,
                    true
                )
            )
            fw.write("{ \"data\": $contents }")
            fw.flush()
        } catch (e: IOException) {
            Logger.error(e)
        } finally {
            fw?.close()
        }
    }

    /**
     * Writes one agent log under agent_log/{sid}/{inst_id}/{name}, replacing any existing file,
     * because FileOutputStream opens without append.
     */
    private fun createLogFiles(sid: Short, inst_id: Short, name: String?, data: ByteArray) {
        val confPath = rootPath + File.separator + "agent_log"
        val path = File(confPath)
        if (!path.exists()) {
            path.mkdirs()
        }
        val domainfolder = File(confPath + File.separator + sid)
        if (!domainfolder.exists()) {
            domainfolder.mkdirs()
        }
        val premainfolder = File(confPath + File.separator + sid + File.separator + inst_id)
        if (!premainfolder.exists()) {
            premainfolder.mkdirs()
        }

        val logFile = File(confPath + File.separator + sid + File.separator + inst_id + File.separator + name)
        var bs: BufferedOutputStream? = null
        try {
            // Done before opening the file. A name such as "../x" resolves outside the instance
            // folder and is refused: the IOException is caught and logged below, and nothing is
            // written.
            if (!isInsideFolder(premainfolder, logFile)) {
                throw IOException("Log file name is outside of the target folder: $name")
            }
            bs = BufferedOutputStream(FileOutputStream(logFile))
            bs.write(data)
        } catch (e: IOException) {
            Logger.error(e)
        } finally {
            // A failure in close is logged separately, so it does not hide an earlier write error.
            try {
                bs?.close()
            } catch (ioe: IOException) {
                Logger.error(ioe)
            }
        }
    }

    /**
     * Unlike the agent files there is no per-domain folder: the file is dataserver_env/{sid}.json,
     * opened in append mode.
     */
    @Throws(IOException::class)
    private fun createDsEnvInfoFiles(sid: Short, contents: String) {
        val envPath = rootPath + File.separator + "dataserver_env"
        val path = File(envPath)
        if (!path.exists()) {
            path.mkdirs()
        }
        val opFile = File(envPath + File.separator + sid + ".json")

        var fw: BufferedWriter? = null
        try {
            fw = BufferedWriter(
                FileWriter(
                    opFile,
                    true
                )
            )
            fw.write("{ \"data\": $contents }")
            fw.flush()
        } catch (e: IOException) {
            Logger.error(e)
        } finally {
            fw?.close()
        }
    }

    /**
     * Writes a data server log to dataserver_log/{sid}/{name}, replacing any existing file, after
     * the same containment check against the domain folder.
     */
    private fun createDsLogFiles(sid: Short, name: String, data: ByteArray) {
        val confPath = rootPath + File.separator + "dataserver_log"
        val path = File(confPath)
        if (!path.exists()) {
            path.mkdirs()
        }
        val domainfolder = File(confPath + File.separator + sid)
        if (!domainfolder.exists()) {
            domainfolder.mkdirs()
        }

        val logFile = File(confPath + File.separator + sid + File.separator + name)
        var bs: BufferedOutputStream? = null
        try {
            if (!isInsideFolder(domainfolder, logFile)) {
                throw IOException("Log file name is outside of the target folder: $name")
            }
            bs = BufferedOutputStream(FileOutputStream(logFile))
            bs.write(data)
        } catch (e: IOException) {
            Logger.error(e)
        } finally {
            try {
                bs?.close()
            } catch (ioe: IOException) {
                Logger.error(ioe)
            }
        }
    }

    /**
     * Canonical paths resolve "..", "." and symbolic links before comparing. Path.startsWith
     * compares whole name elements, so "/a/bc" is not inside "/a/b". The folder itself is rejected
     * too, so a name that resolves back to the folder fails the check. This can throw IOException
     * while resolving.
     */
    @Throws(IOException::class)
    private fun isInsideFolder(folder: File, target: File): Boolean {
        val folderPath = folder.canonicalFile.toPath()
        val targetPath = target.canonicalFile.toPath()
        return targetPath != folderPath && targetPath.startsWith(folderPath)
    }

    /**
     * Recursively mirrors sourcelocation into targetdirectory: directories are recreated and files
     * are copied byte for byte, overwriting existing targets.
     */
    private fun createVsLogFiles(sourcelocation: File, targetdirectory: File) {
        var input: InputStream? = null
        var output: OutputStream? = null
        if (sourcelocation.isDirectory) {
            if (!targetdirectory.exists()) {
                // mkdir creates only one level; it works because the parent is either rootPath,
                // made by startJob, or a directory made earlier in this recursion.
                targetdirectory.mkdir()
            }
            sourcelocation.list().forEach { files ->
                createVsLogFiles(File(sourcelocation, files), File(targetdirectory, files))
            }
        } else {
            try {
                input = FileInputStream(sourcelocation)
                output = FileOutputStream(targetdirectory)
                val buf = ByteArray(1024)
                var len: Int
                // read returns -1 at end of stream, which ends the loop; with a non-empty buffer
                // it never returns 0.
                while (input.read(buf).also { len = it } > 0) {
                    output.write(buf, 0, len)
                }
            } catch (e: IOException) {
                Logger.error(e)
            } finally {
                try {
                    input?.close()
                } catch (e: IOException) {
                    Logger.error(e)
                }
                try {
                    output?.close()
                } catch (e: IOException) {
                    Logger.error(e)
                }
            }
        }
    }

    /**
     * For example, "Collecting agent log files" becomes "Ready (Collecting agent log files)".
     */
    private fun updateReadyStatus(jobId: Long, description: String) {
        val status = "Ready ($description)"
        updateStatus(jobId, status)
    }

    /**
     * Called once per item written, and the status shows the last domain or instance reached.
     */
    private fun updateProcessingStatus(jobId: Long, description: String) {
        val status = "Processing ($description)"
        updateStatus(jobId, status)
    }

    /**
     * Every status is stored as a MUST_GET job paired with its text, keyed by the job id, so each
     * collection step shows as a separate entry.
     */
    private fun updateStatus(jobId: Long, status: String) {
        MyBackgroundJobManager.setOrUpdateRunningStatus(jobId, MyBackgroundJobType.MUST_GET to status)
    }

    /**
     * The order is required: startJob sets rootPath and agentFeatures before collect submits the
     * tasks that read them. collectTime is not read; batchTime comes from the parameter.
     */
    override fun process(collectTime: LocalDateTime, parameter: MustgetParameter) {
        startJob(parameter)
        collect(parameter)
    }
}
