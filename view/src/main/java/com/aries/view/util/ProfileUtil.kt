/*
 * Resolves a display name for a SQL profile's database connection in three steps. It first uses
 * the name carried on the PiSql. If there is none, it looks the name up by hash, either through
 * TextDataService.getTextV2 over a domain and time range or in a prepared map. If that lookup also
 * fails, it returns the hash as a decimal string, so the result is never null.
 */
package com.aries.view.util

import com.aries.data.lang.profile.PiSql
import com.aries.view.service.perf.TextDataService
import kotlin.jvm.JvmStatic

object ProfileUtil {
    @JvmStatic
    fun getDBConnectionNameFromSqlProfile(
        domainId: Short, startTime: Long, endTime: Long, sql: PiSql, textGetter: TextDataService
    ): String {
        var dbConnectionName = sql.dbConnectionNameOrNull
        if (dbConnectionName != null) return dbConnectionName

        dbConnectionName = textGetter.getTextV2(domainId, startTime, endTime, sql.dbConnectionNameHashOrN1, 12)
        if (dbConnectionName != null) return dbConnectionName

        // Fallback when neither the profile nor the text service has a name.
        return sql.dbConnectionNameHashOrN1.toString()
    }

    @JvmStatic
    fun getDBConnectionNameFromSqlProfile(
        sql: PiSql, textMap: Map<Int, String>
    ): String {
        var dbConnectionName = sql.dbConnectionNameOrNull
        if (dbConnectionName != null) return dbConnectionName

        dbConnectionName = textMap[sql.dbConnectionNameHashOrN1]
        if (dbConnectionName != null) return dbConnectionName

        // Same fallback as the service-based overload.
        return sql.dbConnectionNameHashOrN1.toString()
    }
}
