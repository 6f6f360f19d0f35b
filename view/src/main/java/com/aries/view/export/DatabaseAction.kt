/*
 * Bundles, per database dialect, the SQL text used to inspect a schema: builders that splice table
 * and index names straight into query strings, a fixed table-listing query, the column type used
 * for 64-bit integers, and a reader that turns one result row (column label to value) into a
 * (type, name) pair. A caller picks a constant, runs its generated SQL, and passes each returned
 * row to extractColumnTypeAndName.
 */
package com.aries.view.export

import java.util.Locale

/**
 * SQL statements and result-row readers for each supported database.
 */
enum class DatabaseAction(
    val tableExistQueryOf: (String) -> String,
    val longTypeString: String,
    val findIndexSqlOf: (tableName: String, indexName: String) -> String,
    val listTableNameSql: String,
    val showColumnsSql: (String) -> String,
    val extractColumnTypeAndName: (Map<String, Any>) -> Pair<String, String>
) {
    SQLIITE(
        { "SELECT name FROM sqlite_master WHERE type='table' AND name='$it'" },
        "BIGINT",
        { tableName, indexName ->
            "SELECT * FROM sqlite_master WHERE type='index' AND name='$indexName' AND tbl_name='$tableName'"
        },
        "SELECT name FROM sqlite_master WHERE type ='table' AND name NOT LIKE 'sqlite_%'",
        { "PRAGMA table_info($it)" },
        { it["type"] as String to it["name"] as String }
    ),
    /**
     * The column reader expects uppercase DATA_TYPE and COLUMN_NAME labels from
     * information_schema.columns.
     */
    MS_SQL(
        { "SELECT * FROM information_schema.tables WHERE table_type='BASE TABLE' AND table_name='$it'" },
        "BIGINT",
        { tableName, indexName ->
            "SELECT * FROM sys.indexes WHERE name='$indexName' --AND object_id=OBJECT_ID('dbo.$tableName')"
        },
        "SELECT table_name FROM information_schema.tables",
        { "SELECT * FROM information_schema.columns WHERE table_name='$it'" },
        { it["DATA_TYPE"] as String to it["COLUMN_NAME"] as String }
    ),
    /**
     * Unquoted Oracle identifiers are stored in uppercase, so names are uppercased before
     * matching. The type string appends DATA_LENGTH, so VARCHAR2 with length 50 gives
     * "VARCHAR2(50)".
     */
    ORACLE(
        { "SELECT tname FROM tab WHERE tname='${it.uppercase(Locale.getDefault())}'" },
        "NUMBER(19)",
        { tableName, indexName ->
            "SELECT * FROM user_indexes WHERE index_name='${indexName.uppercase(Locale.getDefault())}' AND table_name='${tableName.uppercase(Locale.getDefault())}'"
        },
        "SELECT table_name FROM user_tables",
        { "SELECT * FROM user_tab_cols WHERE table_name = '${it.uppercase(Locale.getDefault())}'" },
        { "${it["DATA_TYPE"] as String}(${it["DATA_LENGTH"]})" to it["COLUMN_NAME"] as String }
    ),
    /**
     * Existence and column lookups are limited to the public schema. The listing keeps tables
     * whose owner matches the user name of a row in pg_stat_activity.
     */
    POSTGRE_SQL(
        { "SELECT FROM information_schema.tables WHERE table_schema='public' AND table_name='$it'" },
        "BIGINT",
        { tableName, indexName ->
            "SELECT * FROM pg_indexes WHERE tablename='$tableName' AND indexname='$indexName'"
        },
        "SELECT tablename FROM pg_catalog.pg_tables, pg_stat_activity WHERE tableowner=pg_stat_activity.usename",
        { "SELECT * FROM information_schema.columns WHERE table_schema='public' AND table_name='$it'" },
        { it["data_type"] as String to it["column_name"] as String }
    ),
    /**
     * The table name is placed unquoted in SHOW INDEX and SHOW COLUMNS.
     */
    MY_SQL(
        { "SHOW TABLES LIKE '$it'" },
        "BIGINT",
        { tableName, indexName ->
            "SHOW INDEX FROM $tableName WHERE key_name='$indexName'"
        },
        "SHOW TABLES",
        { "SHOW COLUMNS FROM $it" },
        // Rows may come from information_schema (COLUMN_TYPE/COLUMN_NAME) or SHOW COLUMNS (Type/Field)
        { (it["COLUMN_TYPE"] ?: it["Type"]) as String to (it["COLUMN_NAME"] ?: it["Field"]) as String }
    )
}
