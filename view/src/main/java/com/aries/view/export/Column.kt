/*
 * Describes one exported table column by name, SQL type and nullability.
 */
package com.aries.view.export

data class Column (val name:String, val type:ColumnType, val nullable:Boolean)
