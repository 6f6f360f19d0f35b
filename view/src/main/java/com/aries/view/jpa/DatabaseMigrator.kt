/*
 * Copies board and domain data from file DAOs into JPA repositories once, when the bean is
 * initialised. afterPropertiesSet loads the keys of recorded migrations, then passes each
 * migration to postProcessor. postProcessor skips a name already in that set, runs the callback,
 * and records a MigrationStatus only when the callback returns true. Each callback catches its own
 * exceptions and returns false, so a failed migration only logs a warning and stays unrecorded for
 * the next start.
 */
package com.aries.view.jpa

import com.aries.view.Logger
import com.aries.view.dao.file.BoardDao
import com.aries.view.dao.file.DomainDao
import com.aries.view.jpa.entity.Domain
import com.aries.view.jpa.entity.MigrationStatus
import com.aries.view.jpa.repository.BoardArticleRepository
import com.aries.view.jpa.repository.BoardCommentRepository
import com.aries.view.jpa.repository.BoardFileRepository
import com.aries.view.jpa.repository.DomainRepository
import com.aries.view.jpa.repository.MigrationStatusRepository
import com.aries.view.service.ServerInfoService

import org.springframework.beans.factory.InitializingBean
import org.springframework.beans.factory.annotation.Autowired
import org.springframework.stereotype.Service
import org.springframework.transaction.PlatformTransactionManager
import org.springframework.transaction.annotation.Transactional
import org.springframework.transaction.support.TransactionTemplate

@Service
open class DatabaseMigrator @Autowired constructor(
    private val migrationStatusRepository: MigrationStatusRepository,
    private val serverInfoService: ServerInfoService,
    private val boardCommentRepository: BoardCommentRepository,
    private val boardArticleRepository: BoardArticleRepository,
    private val boardFileRepository: BoardFileRepository,
    private val domainRepository: DomainRepository,
    private val boardDao: BoardDao,
    private val domainDao: DomainDao
) : InitializingBean {

    /**
     * Field-injected, so Spring sets it before afterPropertiesSet runs. migrateForBoard builds its
     * TransactionTemplate from it.
     */
    @Autowired
    private lateinit var transactionManager: PlatformTransactionManager

    // Runs the migration callback unless dbName is already recorded, and records it on success
    @Transactional
    open fun postProcessor(
        dbName: String,
        status: Set<String>,
        callback: () -> Boolean
    ) {
        // status is the snapshot taken in afterPropertiesSet, keyed by the same names that are
        // saved below.
        if (dbName !in status) {
            if (callback()) {
                Logger.info("The '$dbName' file is being migrated to database")

                // Saving this record sends later starts into the skip branch below.
                migrationStatusRepository.save(
                    MigrationStatus(dbName, serverInfoService.viewServer)
                )
            } else {
                Logger.warn("Database migration failed for '$dbName' file")
            }
        } else {
            Logger.info("The '$dbName' file has already been migrated to database")
        }
    }

    private fun migrateForBoard(
        dbName: String,
        status: Set<String>
    ) = postProcessor(dbName, status) {
        val boardList = boardDao.list()

        try {
            // Articles, files and comments are saved in one transaction. An exception rolls all of
            // them back and then reaches the catch below, which makes the callback return false.
            TransactionTemplate(transactionManager).execute { _ ->
                boardArticleRepository.saveAll(boardList.map { it.article })
                // map is used only for its side effect: one saveAll per board entry, with the
                // results discarded.
                boardList.map { boardFileRepository.saveAll(it.files) }
                boardList.map { boardCommentRepository.saveAll(it.comments) }
            }
            true
        } catch (e: Exception) {
            Logger.error(e)
            false
        }
    }

    private fun migrateForDomain(dbName: String, status: Set<String>) =
        postProcessor(dbName, status) {
            val domainList = domainDao.list()

            try {
                domainRepository.saveAll(
                    domainList.map { domain ->
                        Domain(
                            id = domain!!.sid,
                            name = domain.shortName,
                            description = domain.longName,
                            ip = domain.ip,
                            port = domain.port.toShort()
                        )
                    }
                )
                true
            } catch (e: Exception) {
                Logger.error(e)
                false
            }
        }

    override fun afterPropertiesSet() {
        // Records with a null key are dropped, and toSet removes duplicate keys.
        val status = migrationStatusRepository.findAll().mapNotNull { it.key }.toSet()

        // Board runs before domain, and both check the same snapshot.
        migrateForBoard("board", status)
        migrateForDomain("domain", status)
    }
}
