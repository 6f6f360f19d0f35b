package com.aries.view.cache.metrics.standard

import com.aries.data.db.StoreKey

/** The merged values of each asked store key. */
data class StandardMetricResponseByAriesObject(val values: Map<StoreKey, List<Double>>)

data class StandardMetricResponse(val data: StandardMetricResponseByAriesObject)
