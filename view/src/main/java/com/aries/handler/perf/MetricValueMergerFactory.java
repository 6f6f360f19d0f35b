package com.aries.handler.perf;

import aries.def.MxDef;

/**
 * Chooses how per-minute values of a metric fold over a longer time: "max_" metrics keep the maximum,
 * counts of events per minute add up, every other metric (gauges, rates, times) is averaged.
 */
public class MetricValueMergerFactory {
	private static final String[] GAUGE_PARTS = { "alive", "active", "average", "pool", "thread", "file", "socket", "concurrent" };

	public static MetricValueMerger get(short metricId) {
		String name = MxDef.names.getName(metricId);
		if (name == null) {
			return MetricValueMergers.AVG;
		}
		if (name.startsWith("max_")) {
			return MetricValueMergers.MAX;
		}
		if (name.endsWith("_count") || name.equals("gc_time")) {
			for (String part : GAUGE_PARTS) {
				if (name.contains(part)) {
					return MetricValueMergers.AVG;
				}
			}
			return MetricValueMergers.SUM;
		}
		return MetricValueMergers.AVG;
	}

	public static boolean isMergeableMetric(MetricValueMerger merger, short metricId) {
		return get(metricId) == merger;
	}
}
