/*
 * Updates existing rows in one JDBC batch: key columns go into the WHERE clause joined by AND, the
 * other columns go into SET, and each row's values are bound in SET-then-WHERE order.
 */
package com.aries.view.export

import java.sql.Connection

object BatchUpdate {
    data class Column(val key: Boolean, val name: String)

    /**
     * With columns (id key, name, age) the SQL is UPDATE t SET name=?,age=? WHERE id=?, and row
     * [7,"a",3] binds "a", then 3, then 7.
     */
    fun execute(connection: Connection, tableName: String, columns: List<Column>, rows: List<List<Any?>>) {
        checkColumnCounts(rows)
        /**
         * There must be at least one key column and one non-key column; if either group is
         * missing, the !! below throws NullPointerException.
         */
        columns.indices.groupBy { columns[it].key }.let { typeColumns ->
            typeColumns[true]!!.let { keyColumns ->
                typeColumns[false]!!.let { valueColumns ->
                    ("UPDATE $tableName SET ${valueColumns.joinToString(",") { "${columns[it].name}=?" }} " +
                            "WHERE ${keyColumns.joinToString(" AND ") { "${columns[it].name}=?" }}")
                        .let { sql ->
                            connection.prepareStatement(sql).use { statement ->
                                rows.forEach { row ->
                                    statement.clearParameters()
                                    (valueColumns + keyColumns).forEachIndexed { index, columnIndex ->
                                        statement.setObject(index + 1, row[columnIndex])
                                    }
                                    statement.addBatch()
                                }
                                statement.executeBatch()
                            }
                        }
                }
            }
        }
        if (!connection.autoCommit) connection.commit()
    }

    /**
     * Throws when rows differ in length; an empty list passes.
     */
    private fun checkColumnCounts(rows: List<List<Any?>>) {
        rows.map { it.size }.distinct().let { sizes ->
            if (sizes.size > 1) {
                throw IllegalStateException("different column counts are found. counts=$sizes")
            }
        }
    }
}
