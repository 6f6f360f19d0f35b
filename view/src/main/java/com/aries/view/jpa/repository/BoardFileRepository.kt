/*
 * Spring Data JPA repository for BoardFile rows, finding or deleting the files attached to an
 * article, or fetching one by key.
 */
package com.aries.view.jpa.repository

import com.aries.view.jpa.entity.BoardArticle
import com.aries.view.jpa.entity.BoardFile
import org.springframework.data.jpa.repository.JpaRepository

interface BoardFileRepository : JpaRepository<BoardFile, Long> {
    fun findByLocation(article: BoardArticle): List<BoardFile>
    fun deleteByLocation(article: BoardArticle)
    fun findByKey(key: String?): BoardFile
}
