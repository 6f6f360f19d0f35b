/*
 * Immutable job parameter holding per-domain ID sets, a time range and an interval.
 */
package com.aries.view.mybackgroundjob

class MetricsAsDomainParameter(
        val domains: Map<Short, Set<Int>>,
        val startTime: Long,
        val endTime: Long,
        val interval: Long
) : MyBackgroundJobParameter
