/*
 * Spring Data JPA repository for BackupSchedule rows; Spring Data derives the key-based delete
 * from the method name.
 */
package com.aries.view.jpa.repository

import com.aries.view.jpa.entity.BackupSchedule
import org.springframework.data.jpa.repository.JpaRepository

interface BackupScheduleRepository : JpaRepository<BackupSchedule, Long> {
    fun deleteByKey(key: String)
}
