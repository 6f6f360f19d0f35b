package com.aries.view.dao.file

import aries.lang.TLIST
import aries.lang.TMAP
import aries.lang.TypeUtil
import com.aries.view.db.DomainScopePropertyDB
import com.aries.view.jpa.entity.BoardArticle
import com.aries.view.jpa.entity.BoardComment
import com.aries.view.jpa.entity.BoardFile
import org.springframework.stereotype.Repository

/**
 * The board of the file stores (before the H2 database): one TMAP an article, with its "files" and
 * "comments" as TLISTs of TMAPs. Read once by DatabaseMigrator.
 */
@Repository
class BoardDao {
    private val boardDB = DomainScopePropertyDB.getInstance(0.toShort(), "board")

    data class Board(val article: BoardArticle, val files: List<BoardFile>, val comments: List<BoardComment>)

    fun list(): List<Board> = boardDB.all.values.map { board(TypeUtil.next(it, 0) as TMAP) }

    private fun board(row: TMAP): Board {
        val article = BoardArticle(
            key = row.stringValue("key"),
            title = row.stringValue("title"),
            groupId = row.stringValue("groupId"),
            writeId = row.stringValue("writeId"),
            writeTime = row.longValue("writeTime"),
            updateTime = row.longValue("updateTime"),
            description = row.stringValue("description")
        )
        val files = rows(row, "files").map {
            BoardFile(article, it.stringValue("name"), it.stringValue("key"), it.stringValue("extension"), it.intValue("size"), it.stringValue("contentType"))
        }
        val comments = rows(row, "comments").map {
            BoardComment(article, it.stringValue("key"), it.stringValue("content"), it.stringValue("writeId"), it.longValue("writeTime"))
        }
        return Board(article, files, comments)
    }

    private fun rows(row: TMAP, name: String): List<TMAP> =
        (row.get(name) as? TLIST)?.let { list -> (0 until list.size()).map { list.get(it) as TMAP } } ?: emptyList()
}
