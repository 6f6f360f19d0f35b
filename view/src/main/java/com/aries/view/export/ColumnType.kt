/*
 * Gives each column type its SQL text from a Connection; only BIGINT's text depends on the
 * database.
 */
package com.aries.view.export

import java.sql.Connection

enum class ColumnType (val asString: (Connection) -> String) {
    SHORT_STRING({"VARCHAR(100)"}),
    LONG_STRING({"VARCHAR(4000)"}),
    INT({"INT"}),
    DOUBLE({ "DOUBLE PRECISION"}),
    BIGINT({DatabaseActions.of(it).longTypeString});
}
