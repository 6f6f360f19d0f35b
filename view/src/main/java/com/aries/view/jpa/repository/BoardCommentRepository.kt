/*
 * Spring Data JPA repository for BoardComment rows, looked up or deleted through their parent
 * article or by key.
 */
package com.aries.view.jpa.repository

import com.aries.view.jpa.entity.BoardArticle
import com.aries.view.jpa.entity.BoardComment
import org.springframework.data.jpa.repository.JpaRepository
import org.springframework.data.jpa.repository.Query

interface BoardCommentRepository : JpaRepository<BoardComment, Long> {
    /**
     * Returns the article's comments newest first.
     */
    fun findByLocationOrderByWriteTimeDesc(article: BoardArticle): List<BoardComment>
    fun deleteByLocation(article: BoardArticle)
    fun deleteByKey(key: String)
    /**
     * Counts rows where both key and writer match, so a nonzero result means this writer wrote
     * that comment.
     */
    @Query("select count(p) from BOARD_COMMENT_V1 p where p.key = ?1 and p.writeId = ?2")
    fun countByMyComment(key: String?, writeId: String?): Long
}
