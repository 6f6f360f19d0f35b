package com.aries.view.cache.metrics

typealias DomainId = Short
typealias ObjectType = Byte
typealias MetricObjectId = Int
typealias MetricId = Short
typealias MetricName = String

/** collect time of a metric value, in milliseconds since the epoch */
typealias MetricTimeInUnixSecond = Long
