/*
 * Spring Data JPA repository for BoardArticle rows, adding lookup by key, a paged title or writer
 * search, counts, and deletion by key.
 */
package com.aries.view.jpa.repository

import com.aries.view.jpa.entity.BoardArticle
import org.springframework.data.domain.Page
import org.springframework.data.domain.Pageable
import org.springframework.data.jpa.repository.JpaRepository
import org.springframework.data.jpa.repository.Query

interface BoardArticleRepository : JpaRepository<BoardArticle, Long> {
    /**
     * The return type is non-null, so Spring Data reports a missing key as an exception rather
     * than returning null.
     */
    fun findByKey(key: String): BoardArticle

    /**
     * The title is wrapped in wildcards for a substring match, while writeId is matched with like
     * as given, so any wildcards in the argument apply. Either match is enough.
     */
    @Query("select p from BOARD_ARTICLE_V1 p where p.title like %?1% or p.writeId like ?2")
    fun findByTitleContainsOrWriteIdEquals(
        title: String,
        writeId: String,
        pageable: Pageable
    ): Page<BoardArticle>

    fun countByTitleContains(title: String): Int
    fun countAllBy(): Int
    fun deleteByKey(key: String)
}
