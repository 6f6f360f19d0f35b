/*
 * Pairs each column kind with a ColumnType and a converter from Double.
 */
package com.aries.view.export

enum class AriesObjectMetricColumnAction(val type: ColumnType, val asSqlNumber: (Double) -> Number) {
    /**
     * Truncates toward zero: 2.9 gives 2.
     */
    INT(ColumnType.INT, { it.toInt() }),
    DOUBLE(ColumnType.DOUBLE, { it }),
    BIGINT(ColumnType.BIGINT, { it.toLong() })
}
