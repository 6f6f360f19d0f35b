package com.aries.data.core;

import com.aries.view.constant.StandardMetrics;

/** Whether the data server can raise a metric event on a metric for objects of a type (0 domain, 1 instance, 2 business). */
public class MetricEventPerAriesObject {
	private static final String[] TYPES = { "domain", "instance", "business" };

	public static boolean isGeneratable(byte otype, short metricId) {
		return otype >= 0 && otype < TYPES.length && StandardMetrics.isInclude(TYPES[otype], metricId);
	}
}
