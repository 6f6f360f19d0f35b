/*
 * Persists a backup schedule as an active flag, a build hour and minute, and its list of domain
 * rows. The domain list is the inverse side of BackupDomain's key, so the BackupDomain rows own
 * the foreign key, and operations on the schedule cascade to them.
 */
package com.aries.view.jpa.entity

import javax.persistence.CascadeType
import javax.persistence.Column
import javax.persistence.Entity
import javax.persistence.FetchType
import javax.persistence.Id
import javax.persistence.OneToMany

/**
 * domainIds loads eagerly with every schedule; mappedBy follows the embedded id into its location
 * field.
 */
@Entity(name = "BACKUP_SCHEDULE_V1")
data class BackupSchedule (
    @Id @Column(name = "BACKUP_KEY", length = 30) val key: String? = null,
    @Column(name = "ACTIVE") val active: Boolean = false,
    @Column(name = "BUILD_HOUR") val buildHour: Short = 0,
    @Column(name = "BUILD_MINUTE") val buildMinute: Short = 0,
    @OneToMany(mappedBy = "backupKey.location", cascade = [CascadeType.ALL], fetch = FetchType.EAGER) var domainIds: List<BackupDomain> = ArrayList()) {
    /**
     * Leaves out domainIds because each BackupDomain's generated equals reaches back to this
     * schedule through its key, so comparing the list would recurse endlessly. For example, two
     * schedules with key A, active, 3:00 but different lists are equal.
     */
    override fun equals(other: Any?): Boolean = this === other || (other is BackupSchedule && key == other.key && active == other.active && buildHour == other.buildHour && buildMinute == other.buildMinute)
    /**
     * Hashes the same four fields that equals compares, which keeps the two consistent.
     */
    override fun hashCode(): Int = listOf(key, active, buildHour, buildMinute).hashCode()
    /**
     * Omits domainIds for the same reason as equals.
     */
    override fun toString(): String = "BackupSchedule(key=$key, active=$active, buildHour=$buildHour, buildMinute=$buildMinute)"
}
