package com.aries.view.export

import java.sql.Connection

/** Updates the rows whose key columns match a stored row and inserts the others. Rows hold the values in column order. */
object BatchUpsert {
    fun execute(connection: Connection, tableName: String, columns: List<BatchUpdate.Column>, rows: List<List<Any?>>) {
        val keys = columns.indices.filter { columns[it].key }
        val values = columns.indices.filter { !columns[it].key }
        val sql = "UPDATE $tableName SET ${values.joinToString(",") { "${columns[it].name}=?" }} " +
                "WHERE ${keys.joinToString(" AND ") { "${columns[it].name}=?" }}"
        val missing = connection.prepareStatement(sql).use { statement ->
            rows.filter { row ->
                statement.clearParameters()
                (values + keys).forEachIndexed { index, column -> statement.setObject(index + 1, row[column]) }
                statement.executeUpdate() == 0
            }
        }
        if (missing.isNotEmpty()) {
            BatchInsert.execute(connection, tableName, missing)
        } else if (!connection.autoCommit) {
            connection.commit()
        }
    }
}
