package com.aries.data.viewdata;

import aries.core.MetricComparator;

import com.aries.data.mng.MetricValuePosition;

import java.io.Serializable;

public class CommonMetricCompareEventRuleV2 implements Serializable {
	public final byte groupType;
	public final short metricId;
	public final byte eventLevel;
	public final int iconRecoveryTime;
	public final MetricComparator metricComparator;
	public final MetricValuePosition metricBeforePosition;
	public final int basePercent;
	public final boolean applied;
	public final short metricIdForAdditionalComparing;
	public final MetricComparator comparatorForAdditionalComparing;
	public final float baseValueForAdditionalComparing;
	public final boolean appliedAdditionalComparing;

	public CommonMetricCompareEventRuleV2(byte groupType, short metricId, byte eventLevel, int iconRecoveryTime,
			MetricComparator metricComparator, MetricValuePosition metricBeforePosition, int basePercent,
			boolean applied, short metricIdForAdditionalComparing,
			MetricComparator comparatorForAdditionalComparing, float baseValueForAdditionalComparing,
			boolean appliedAdditionalComparing) {
		this.groupType = groupType;
		this.metricId = metricId;
		this.eventLevel = eventLevel;
		this.iconRecoveryTime = iconRecoveryTime;
		this.metricComparator = metricComparator;
		this.metricBeforePosition = metricBeforePosition;
		this.basePercent = basePercent;
		this.applied = applied;
		this.metricIdForAdditionalComparing = metricIdForAdditionalComparing;
		this.comparatorForAdditionalComparing = comparatorForAdditionalComparing;
		this.baseValueForAdditionalComparing = baseValueForAdditionalComparing;
		this.appliedAdditionalComparing = appliedAdditionalComparing;
	}
}
