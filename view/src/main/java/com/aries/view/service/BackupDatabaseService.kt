/*
 * Saves and lists backup schedules through the repository, keyed by a string. Each save rebuilds
 * the schedule with its domain links, deletes any stored schedule with the same key and then saves
 * the new one, all inside one transaction.
 */
package com.aries.view.service

import com.aries.view.jpa.entity.BackupDomain
import com.aries.view.jpa.entity.BackupPK
import com.aries.view.jpa.entity.BackupSchedule
import com.aries.view.jpa.repository.BackupScheduleRepository
import org.springframework.stereotype.Service
import org.springframework.transaction.annotation.Transactional

@Service
class BackupDatabaseService(
    val backupScheduleRepository: BackupScheduleRepository
) {
    @Transactional
    fun saveBackupSchedule(key: String, active: Boolean, buildHour: Short, buildMinute: Short, domainIds: ShortArray?) {
        val backupSchedule = BackupSchedule(key, active, buildHour, buildMinute)
        if (domainIds != null) {
            backupSchedule.domainIds = domainIds.map { domainId ->
                BackupDomain(BackupPK(backupSchedule, domainId))
            }
        } else {
            // A null domainIds argument stores the schedule with an empty domain list.
            backupSchedule.domainIds = arrayListOf()
        }

        backupScheduleRepository.deleteByKey(key)
        backupScheduleRepository.save(backupSchedule)
    }

    @Transactional(readOnly = true)
    fun getBackupSchedules(): List<SimpleBackupSchedule> {
        val result = backupScheduleRepository.findAll()
        return result.map {
            SimpleBackupSchedule(
                it.key, it.active, it.buildHour, it.buildMinute,
                it.domainIds.mapNotNull { domain -> domain.backupKey?.domainId }
            )
        }
    }
}
