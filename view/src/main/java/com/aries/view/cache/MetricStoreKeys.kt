package com.aries.view.cache

import aries.core.OTypeDef
import aries.def.MxDef
import com.aries.data.db.StoreKey
import java.util.Locale

/** The store keys of the given objects (otype by name) and metrics (by name). */
class MetricStoreKeys(private val otypeName: String, private val oids: List<Int>, private val metricNames: List<String>) {
    fun list(): List<StoreKey> {
        val otype = OTypeDef.names.getByteKey(otypeName.uppercase(Locale.getDefault()))
        return oids.flatMap { oid -> metricNames.map { StoreKey(otype, MxDef.names.getShortKey(it), oid) } }
    }
}
