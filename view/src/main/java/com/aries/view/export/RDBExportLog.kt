package com.aries.view.export

import com.aries.view.Logger

object RDBExportLog {
    private const val prefix = "[RDB export] "

    fun info(message: String) = Logger.info(prefix + message)

    fun warn(message: String) = Logger.warn(prefix + message)

    fun error(message: String) = Logger.error(prefix + message)
}
