/*
 * Gives Spring Data JPA create, read, update and delete access to MetricsAsDomain entities keyed
 * by Long ids.
 */
package com.aries.view.jpa.repository

import com.aries.view.jpa.entity.MetricsAsDomain
import org.springframework.data.jpa.repository.JpaRepository

interface MetricsAsDomainRepository : JpaRepository<MetricsAsDomain, Long>
