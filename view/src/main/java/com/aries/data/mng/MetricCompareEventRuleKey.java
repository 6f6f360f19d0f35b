package com.aries.data.mng;

import aries.core.MetricComparator;

import java.io.Serializable;

public class MetricCompareEventRuleKey implements Serializable {
	private static final long serialVersionUID = 1L;

	public final MetricEventRuleKey key;
	public final MetricComparator comparator;
	public final MetricValuePosition position;
	public final short metricIdForAdditionalComparing;
	public final MetricComparator comparatorForAdditionalComparing;

	public MetricCompareEventRuleKey(MetricEventRuleKey key, MetricComparator comparator, MetricValuePosition position,
			short metricIdForAdditionalComparing, MetricComparator comparatorForAdditionalComparing) {
		this.key = key;
		this.comparator = comparator;
		this.position = position;
		this.metricIdForAdditionalComparing = metricIdForAdditionalComparing;
		this.comparatorForAdditionalComparing = comparatorForAdditionalComparing;
	}
}
