/*
 * For each oid, builds a map from metric name to its cached time series, asking the
 * UpdatableRealtimeMetricCache which cache serves each key.
 */
package com.aries.view.cache.metrics

import aries.def.MxDef
import com.aries.data.db.StoreKey
import com.aries.data.viewdata.TimeAndValue

/**
 * Get Metric Value
 */
class RealtimeMetricsFromRangeCache(private val updatableCache: UpdatableRealtimeMetricCache) {

  fun values(domainId: DomainId, otype: ObjectType, oids: List<MetricObjectId>, metricIds: List<MetricId>): HashMap<MetricObjectId, HashMap<MetricName, List<TimeAndValue>>> {
    val all = HashMap<MetricObjectId, HashMap<MetricName, List<TimeAndValue>>>()
    // Every oid is paired with every metric id, so 2 oids and 3 ids yield 6 keys. A repeated
    // metric name overwrites the earlier list for that oid.
    val storeKeys = oids.flatMap { oid -> metricIds.map { mxid -> Pair(oid, mxid) } }
            .map { pair -> StoreKey(otype, pair.second, pair.first) }
    for (key in storeKeys) {
      val map = all.computeIfAbsent(key.oid) { HashMap<MetricName, List<TimeAndValue>>() }
      val name = MxDef.names.getName(key.mxid.toInt())
      map.put(name, updatableCache.cache(key.otype, key.oid).metrics(domainId, key))
    }
    return all
  }

}
