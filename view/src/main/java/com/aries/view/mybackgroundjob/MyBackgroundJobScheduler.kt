/*
 * Spring component that runs timed jobs. Every minute, starting one minute after startup, it looks
 * up the TEMPLATE processor. It runs that processor with the current time and an empty parameter.
 */
package com.aries.view.mybackgroundjob

import com.aries.view.service.BackupDatabaseService
import com.aries.view.service.SimpleBackupSchedule
import java.time.LocalDate
import java.time.LocalDateTime
import java.time.LocalTime
import java.time.ZoneId
import org.springframework.scheduling.annotation.Scheduled
import org.springframework.stereotype.Component

@Component
class MyBackgroundJobScheduler(
        private var backupDatabaseService: BackupDatabaseService
) {

    @Scheduled(fixedRate = 1000 * 60, initialDelay = 1000 * 60)
    fun templateJob() {

        // Throws if no TEMPLATE processor was registered through
        // MyBackgroundJobManager.addProcessor, so registration must happen before the first run,
        // 60 seconds in.
        val processor: MyBackgroundJobProcessor<TemplateParameter> = MyBackgroundJobManager.getProcessor(MyBackgroundJobType.TEMPLATE)
        val time = LocalDateTime.now()
        val parameter = TemplateParameter()
        // Runs directly on the scheduling thread, not through MyBackgroundJobLauncher, so this run
        // gets no job ID or status entry.
        processor.process(time, parameter)

    }

    @Scheduled(fixedRate = 1000 * 60, initialDelay = 1000 * 30) // 每分鐘執行一次，但30秒後執行。
    fun databaseJob() {
    }

    private fun checkBackupSchedule(schedule: SimpleBackupSchedule): Boolean {
        return if (schedule.active) {
            val now = LocalTime.now()
            now.hour == schedule.buildHour.toInt() && now.minute == schedule.buildMinute.toInt()
        } else false
    }

    private fun createMetricsAsDomainParameter(schedule: SimpleBackupSchedule, interval: Long): MetricsAsDomainParameter {
        val domainMap = HashMap<Short, Set<Int>>()

        for (id in schedule.domainIds) {
            domainMap[id.toShort()] = setOf(0)
        }

        val now = LocalDate.now()
        now.atTime(0, 0, 0, 0)

        val yesterday = now.minusDays(1L)
        val startTime = yesterday.atStartOfDay(ZoneId.systemDefault()).toInstant().toEpochMilli()
        val endTime = now.atStartOfDay(ZoneId.systemDefault()).toInstant().toEpochMilli()

        return MetricsAsDomainParameter(domainMap, startTime, endTime, interval)
    }

}
