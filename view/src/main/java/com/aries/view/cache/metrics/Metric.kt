/*
 * One realtime metric reading for an object, tagged with the snapshot id it belongs to.
 */
package com.aries.view.cache.metrics

import com.aries.data.viewdata.TimeAndValue

data class Metric(
    val oid: Int,
    val metricId: Short,
    val timeAndValue: TimeAndValue,
    val snapshotId: SnapshotId
)
