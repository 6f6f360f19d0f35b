/*
 * Inserts rows into a table in JDBC batches: execute cuts the rows into chunks, and each chunk
 * gets its own prepared INSERT, one batch run and, when auto-commit is off, its own commit.
 */
package com.aries.view.export

import java.sql.Connection

object BatchInsert {
    /**
     * Rows per batch; it must be positive, because chunked throws for zero or less.
     */
    var chunkSize = 10000

    fun execute(connection: Connection, tableName: String, rows: List<List<Any?>>) {
        rows.chunked(chunkSize).let { chunks ->
            chunks.forEach { subRows ->
                executeSubRows(connection, tableName, subRows)
            }
        }
    }

    private fun executeSubRows(connection: Connection, tableName: String, rows: List<List<Any?>>) {
        // This cannot fail when called from execute, because chunked never yields an empty chunk;
        // an empty row list makes execute do nothing.
        require(rows.isNotEmpty())
        rows.map { it.size }.distinct().also { sizes ->
            check(sizes.size == 1) { "sizes=$sizes" }
        }.first().let { columnSize ->
            "INSERT INTO $tableName VALUES (${(1..columnSize).joinToString(",") { "?" }})".let { sql ->
                connection.prepareStatement(sql).use { statement ->
                    rearrangedOf(rows).forEach { row ->
                        statement.clearParameters()
                        row.forEachIndexed { index, item -> statement.setObject(index + 1, item) }
                        statement.addBatch()
                    }
                    statement.executeBatch()
                }
            }
        }
        // Committing per chunk means earlier chunks stay committed if a later chunk fails.
        if (!connection.autoCommit) connection.commit()
    }

    // Orders rows by which of their values are null.
    private fun rearrangedOf(rows: List<List<Any?>>) =
        rows.map { it.joinToString("") { if (it == null) "0" else "1" } }
            .zip(rows).sortedBy { it.first }.map { it.second }
}
