package com.aries.view.export

internal data class Column (val name:String, val type:ColumnType, val nullable:Boolean)
