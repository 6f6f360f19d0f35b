/*
 * Keeps domain records in the JPA repository and in DomainService in step. Each call first writes
 * or deletes the repository row, then delegates to DomainService and returns its Boolean result,
 * all inside a transaction.
 */
package com.aries.view.service

import com.aries.view.domain.DataServer
import com.aries.view.jpa.entity.Domain
import com.aries.view.jpa.repository.DomainRepository
import org.springframework.stereotype.Service
import org.springframework.transaction.annotation.Transactional

@Service
class DomainDatabaseService(
    val domainRepository: DomainRepository,
    val domainService: DomainService
) {
    @Transactional
    fun saveDomain(ds: DataServer): Boolean {
        // toShort narrows ds.port, so a port above 32767 is stored as a negative value, for
        // example 40000 becomes -25536.
        domainRepository.save(Domain(ds.sid, ds.shortName, ds.longName, ds.ip, ds.port.toShort()))
        return domainService.saveDomain(ds)
    }

    @Transactional
    fun updateDomain(ds: DataServer): Boolean {
        domainRepository.save(Domain(ds.sid, ds.shortName, ds.longName, ds.ip, ds.port.toShort()))
        return domainService.updateDomain(ds)
    }

    @Transactional
    fun removeDomain(domainId: Short): Boolean {
        domainRepository.deleteById(domainId)
        return domainService.removeDomain(domainId)
    }
}
