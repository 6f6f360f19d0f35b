/*
 * JPA entity for one domain row of a backup schedule, identified only by its composite key.
 */
package com.aries.view.jpa.entity

import javax.persistence.EmbeddedId
import javax.persistence.Entity
import javax.persistence.Index
import javax.persistence.Table

/**
 * LOCATION is the join column carried by the embedded key.
 */
@Entity(name = "BACKUP_DOMAIN_V1")
@Table(indexes = [Index(columnList = "LOCATION")])
data class BackupDomain (@EmbeddedId val backupKey: BackupPK? = null)
