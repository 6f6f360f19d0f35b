/*
 * Picks the DatabaseAction for a JDBC connection from the product name its driver reports, so
 * export code can branch on the kind of database.
 */
package com.aries.view.export

import java.sql.Connection
import java.util.Locale

object DatabaseActions {
    fun of(connection: Connection): DatabaseAction {
        // Matching is exact after lowercasing, and any other product name throws with the name in
        // the message.
        when (val name = connection.metaData.databaseProductName.lowercase(Locale.getDefault())) {
            "mysql" -> return DatabaseAction.MY_SQL
            "oracle" -> return DatabaseAction.ORACLE
            "postgresql" -> return DatabaseAction.POSTGRE_SQL
            "microsoft sql server" -> return DatabaseAction.MS_SQL
            "sqlite" -> return DatabaseAction.SQLIITE
            else -> throw RuntimeException("Not supported database. name=$name")
        }
    }
}
