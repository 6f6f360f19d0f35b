/*
 * Spring Data JPA repository for BoardFile rows: derived queries find or delete files by their
 * article, fetch one by key, and count that key's use by others.
 */
package com.aries.view.jpa.repository

import com.aries.view.jpa.entity.BoardArticle
import com.aries.view.jpa.entity.BoardFile
import org.springframework.data.jpa.repository.JpaRepository
import org.springframework.data.jpa.repository.Query

interface BoardFileRepository : JpaRepository<BoardFile, Long> {
    fun findByLocation(article: BoardArticle): List<BoardFile>
    fun deleteByLocation(article: BoardArticle)
    fun findByKey(key: String?): BoardFile
    /**
     * Counts files sharing the given key whose article's writeId differs from the given writer, so
     * any nonzero result means another writer's article also references that key.
     */
    @Query("select count(p) from BOARD_FILE_V1 p where p.key = ?1 and p.location.writeId <> ?2")
    fun countByOtherWritersFile(key: String?, writeId: String?): Long
}
