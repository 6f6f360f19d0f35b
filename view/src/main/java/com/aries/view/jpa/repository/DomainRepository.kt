/*
 * Spring Data JPA repository for Domain entities, with an extra delete overload that takes a Short
 * id.
 */
package com.aries.view.jpa.repository

import com.aries.view.jpa.entity.Domain
import org.springframework.data.jpa.repository.JpaRepository

interface DomainRepository : JpaRepository<Domain, Long> {
    fun deleteById(id: Short)
}
