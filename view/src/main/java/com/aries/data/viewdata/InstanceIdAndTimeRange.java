package com.aries.data.viewdata;

import java.io.Serializable;
import java.util.List;

public class InstanceIdAndTimeRange implements Serializable {
	public final List<Short> instanceIds;
	public final TimeRangeViewData timeRange;

	public InstanceIdAndTimeRange(List<Short> instanceIds, TimeRangeViewData timeRange) {
		this.instanceIds = instanceIds;
		this.timeRange = timeRange;
	}
}
