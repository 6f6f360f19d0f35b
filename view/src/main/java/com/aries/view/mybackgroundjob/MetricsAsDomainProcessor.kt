package com.aries.view.mybackgroundjob

import aries.util.IdGen
import com.aries.view.Logger
import com.aries.view.concurrent.ViewServerManagedExecutors
import com.aries.view.jpa.entity.MetricsAsDomain
import com.aries.view.jpa.repository.MetricsAsDomainRepository
import com.aries.view.service.perf.DBSearchService
import java.time.Instant
import java.time.LocalDateTime
import java.time.ZoneId
import org.springframework.web.context.WebApplicationContext

/** Copies the main domain metrics of each given domain and time range, per interval, into the view server's database. */
class MetricsAsDomainProcessor(context: WebApplicationContext) : MyBackgroundJobProcessor<MetricsAsDomainParameter> {
    private val dbSearchService = context.getBean(DBSearchService::class.java)
    private val repository = context.getBean(MetricsAsDomainRepository::class.java)

    override fun process(collectTime: LocalDateTime, parameter: MetricsAsDomainParameter) {
        val jobId = IdGen.nextLong()
        MyBackgroundJobManager.setOrUpdateRunningStatus(jobId, MyBackgroundJobType.METRICS_AS_DOMAIN to "Ready")
        ViewServerManagedExecutors.MY_BACKGROUND_JOB_PROCESSOR.execute {
            try {
                MyBackgroundJobManager.setOrUpdateRunningStatus(jobId, MyBackgroundJobType.METRICS_AS_DOMAIN to "Processing")
                parameter.domains.forEach { (domainId, oids) ->
                    METRICS.forEach { metricsId ->
                        try {
                            repository.saveAll(rowsOf(MetricsInDomain(domainId, metricsId), parameter, readValues(domainId, oids, metricsId, parameter)))
                        } catch (e: Exception) {
                            Logger.warn("metrics as domain skipped. domain=$domainId, metrics=$metricsId, reason=$e")
                        }
                    }
                }
            } finally {
                MyBackgroundJobManager.removeRunningStatus(jobId)
            }
        }
    }

    private fun readValues(domainId: Short, oids: Set<Int>, metricsId: Short, p: MetricsAsDomainParameter): DoubleArray =
        dbSearchService.findMetricsData(mapOf(domainId to oids), p.startTime, p.endTime, p.interval, DOMAIN_OTYPE, metricsId)

    companion object {
        private const val DOMAIN_OTYPE: Byte = 1

        // active service, concurrent user, transaction count, response time, tps, error count
        private val METRICS = listOf<Short>(201, 107, 301, 302, 308, 114)

        /** The i-th value is the interval starting i intervals (in minutes) after the start time. */
        fun rowsOf(key: MetricsInDomain, p: MetricsAsDomainParameter, values: DoubleArray): List<MetricsAsDomain> {
            val start = LocalDateTime.ofInstant(Instant.ofEpochMilli(p.startTime), ZoneId.systemDefault())
            return values.mapIndexed { i, value ->
                MetricsAsDomain(
                    domainId = key.domainId, metricsId = key.metricsId, intervalMinute = p.interval.toShort(),
                    standardTime = start.plusMinutes(p.interval * i), value = value
                )
            }
        }
    }
}
