/*
 * Composite primary key that pairs a backup schedule with a short domain id and is embedded in
 * BackupDomain.
 */
package com.aries.view.jpa.entity

import java.io.Serializable

import javax.persistence.Column
import javax.persistence.Embeddable
import javax.persistence.JoinColumn
import javax.persistence.ManyToOne

/**
 * Implements Serializable because JPA requires it of embedded ids; LOCATION stores the schedule's
 * BACKUP_KEY.
 */
@Embeddable
data class BackupPK (
    @ManyToOne @JoinColumn(name="LOCATION", referencedColumnName = "BACKUP_KEY") val location: BackupSchedule? = null,
    @Column(name="DOMAIN_ID") val domainId: Short? = null) : Serializable
