package com.aries.data.viewdata;

import java.io.Serializable;
import java.util.Map;
import java.util.Set;

public class TimeRangeAndOidFilter implements Serializable {
	public final TimeRangeViewData timeRange;
	public final byte otype;
	public final Map<Short, Set<Integer>> domainOidPairs;

	public TimeRangeAndOidFilter(TimeRangeViewData timeRange, byte otype, Map<Short, Set<Integer>> domainOidPairs) {
		this.timeRange = timeRange;
		this.otype = otype;
		this.domainOidPairs = domainOidPairs;
	}
}
