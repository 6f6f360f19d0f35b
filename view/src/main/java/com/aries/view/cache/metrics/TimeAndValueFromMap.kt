package com.aries.view.cache.metrics

import com.aries.data.viewdata.TimeAndValue

/** One {"time", "value"} pair of a recent realtime metric answer. */
class TimeAndValueFromMap(private val map: Map<String, Any>) {
    fun timeAndValue(): TimeAndValue =
        TimeAndValue((map.getValue("time") as Number).toLong(), (map.getValue("value") as Number).toDouble())
}
