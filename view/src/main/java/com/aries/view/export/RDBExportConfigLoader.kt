package com.aries.view.export

import aries.util.ConfigureUtils
import aries.util.SimpleProperties

/**
 * Reads the RDB export settings of server_view.conf; without rdb_export_url the export is off (loaded is null).
 * A category is on when its domain list (rdb_export_<category>_domain_ids, e.g. "1,2") is given;
 * rdb_export_<category>_batch exports it once a day (at rdb_export_batch_minute_offset_in_day) instead of as time goes.
 */
object RDBExportConfigLoader {
    private const val prefix = "rdb_export_"

    @Volatile
    var loaded: RDBExportConfig? = null
        private set

    fun load(property: SimpleProperties) {
        loaded = of(property)
        loaded?.let { RDBExportLog.info("Configuration loaded. $it") }
    }

    internal fun of(p: SimpleProperties): RDBExportConfig? {
        val url = value(p, "url") ?: return null
        return RDBExportConfig(
            connection = RDBExportConfig.Connection(
                driverClassName = value(p, "driver_class_name") ?: "",
                url = url,
                user = value(p, "user"),
                password = value(p, "password")?.let { Password(it) }
            ),
            instanceMetric = category(p, "instance_metric"),
            domainMetric = category(p, "domain_metric"),
            applicationByDomainMetric = application(p, "application_by_domain_metric"),
            applicationByInstanceMetric = application(p, "application_by_instance_metric"),
            transaction = category(p, "transaction"),
            batchMinuteOffsetInDay = ConfigureUtils.getInt(p, prefix + "batch_minute_offset_in_day", 60).coerceIn(0, 24 * 60 - 1),
            dailyTransactionTable = ConfigureUtils.getBoolean(p, prefix + "daily_transaction_table", false)
        )
    }

    private fun value(p: SimpleProperties, key: String): String? =
        ConfigureUtils.getValue(p, prefix + key, null)?.trim()?.takeIf { it.isNotEmpty() }

    private fun category(p: SimpleProperties, name: String): RDBExportConfig.Category? {
        val ids = value(p, "${name}_domain_ids")?.split(',')?.mapNotNull { it.trim().toShortOrNull() }?.toSet()
        if (ids.isNullOrEmpty()) return null
        return RDBExportConfig.Category(ids, ConfigureUtils.getBoolean(p, "$prefix${name}_batch", false))
    }

    private fun application(p: SimpleProperties, name: String): RDBExportConfig.Application? {
        val category = category(p, name) ?: return null
        val codes = (value(p, "${name}_interval") ?: RDBExportConfig.Interval.D1.code).split(',').map { it.trim() }
        val intervals = RDBExportConfig.Interval.values().filter { it.code in codes }.toSet()
        return RDBExportConfig.Application(category, intervals.ifEmpty { setOf(RDBExportConfig.Interval.D1) })
    }
}
