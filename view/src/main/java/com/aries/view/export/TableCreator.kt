package com.aries.view.export

import java.sql.Connection
import java.util.Locale

/** Creates a missing table with its indices, and adds the columns an existing table lacks. */
internal object TableCreator {
    fun ensureExist(connection: Connection, tableName: String, columns: List<Column>, indices: List<List<String>>) {
        val action = DatabaseActions.of(connection)
        if (query(connection, action.tableExistQueryOf(tableName)).isEmpty()) {
            val columnSql = columns.joinToString(", ") { "${it.name} ${it.type.asString(connection)}${if (it.nullable) "" else " NOT NULL"}" }
            execute(connection, "CREATE TABLE $tableName ($columnSql)")
            RDBExportLog.info("Table created. table=$tableName")
        } else {
            val existing = query(connection, action.showColumnsSql(tableName))
                .map { action.extractColumnTypeAndName(it).second.lowercase(Locale.ROOT) }.toSet()
            columns.filter { it.name.lowercase(Locale.ROOT) !in existing }.forEach {
                execute(connection, "ALTER TABLE $tableName ADD ${it.name} ${it.type.asString(connection)}")
                RDBExportLog.info("Column added. table=$tableName, column=${it.name}")
            }
        }
        indices.forEachIndexed { i, indexColumns ->
            val indexName = "${tableName}_ix$i"
            if (query(connection, action.findIndexSqlOf(tableName, indexName)).isEmpty()) {
                execute(connection, "CREATE INDEX $indexName ON $tableName (${indexColumns.joinToString(",")})")
            }
        }
        if (!connection.autoCommit) connection.commit()
    }

    private fun execute(connection: Connection, sql: String) {
        connection.createStatement().use { it.execute(sql) }
    }

    /** Each row as column label to value. */
    fun query(connection: Connection, sql: String): List<Map<String, Any>> =
        connection.createStatement().use { statement ->
            statement.executeQuery(sql).use { rs ->
                val meta = rs.metaData
                val rows = mutableListOf<Map<String, Any>>()
                while (rs.next()) {
                    rows += (1..meta.columnCount).mapNotNull { i -> rs.getObject(i)?.let { meta.getColumnLabel(i) to it } }.toMap()
                }
                rows
            }
        }
}
