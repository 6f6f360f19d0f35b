/*
 * Copies every DataServer held in DomainInfoCache into the domain_info table. The table is created
 * when needed with an index on id. Each server then becomes one row, upserted with id as the key.
 */
package com.aries.view.export

import com.aries.view.cache.DomainInfoCache
import com.aries.view.domain.DataServer
import java.sql.Connection

object DomainInfoExporter {
    var tableName = "domain_info"

    /**
     * Order matters: rowOf emits values in this same order, and upsert treats the first entry as
     * the key column.
     */
    private val columns = listOf(
        Column("id", ColumnType.INT, false),
        Column("name", ColumnType.SHORT_STRING, true),
        Column("description", ColumnType.LONG_STRING, true),
        Column("data_server_ip_address", ColumnType.SHORT_STRING, false),
        Column("data_server_port", ColumnType.INT, false)
    )

    fun export(connection: Connection) {
        ensureTableExist(connection)
        upsert(connection, DomainInfoCache.INSTANCE.all.map { rowOf(it) })
    }

    fun ensureTableExist(connection: Connection) {
        TableCreator.ensureExist(
            connection,
            tableName,
            columns,
            listOf(
                listOf("id")
            )
        )
    }

    fun rowOf(ds: DataServer): List<Any> {
        return listOf(
            ds.sid,
            ds.shortName,
            ds.longName,
            ds.ip,
            ds.port
        )
    }

    fun upsert(connection: Connection, rows: List<List<Any?>>) {
        // the first column is the key column
        val batchColumns = columns.mapIndexed { index, col ->
            BatchUpdate.Column(index == 0, col.name)
        }
        // For example, id becomes a key column and the other four columns become non-key columns.
        return BatchUpsert.execute(connection, tableName, batchColumns, rows)
    }
}
