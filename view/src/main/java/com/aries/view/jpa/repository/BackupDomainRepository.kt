/*
 * Gives Spring Data JPA create, read, update and delete access to BackupDomain entities keyed by
 * Long ids.
 */
package com.aries.view.jpa.repository

import com.aries.view.jpa.entity.BackupDomain
import org.springframework.data.jpa.repository.JpaRepository

interface BackupDomainRepository : JpaRepository<BackupDomain, Long>
