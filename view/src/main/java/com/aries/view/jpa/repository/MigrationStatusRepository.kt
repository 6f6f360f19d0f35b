/*
 * Gives Spring Data JPA create, read, update and delete access to MigrationStatus entities keyed
 * by Long ids.
 */
package com.aries.view.jpa.repository

import com.aries.view.jpa.entity.MigrationStatus
import org.springframework.data.jpa.repository.JpaRepository

interface MigrationStatusRepository : JpaRepository<MigrationStatus, Long>
