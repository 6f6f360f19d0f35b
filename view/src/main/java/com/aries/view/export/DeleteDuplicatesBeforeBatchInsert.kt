/*
 * Runs one caller-built update statement, such as a DELETE, then closes the statement.
 */
package com.aries.view.export

import java.sql.Connection

object DeleteDuplicatesBeforeBatchInsert {
    fun delete(connection: Connection, sql: String) {
        connection.createStatement().use {
            it.executeUpdate(sql)
        }
    }
}
