package com.aries.data.viewdata;

import java.io.Serializable;
import java.util.List;

public class UserAgentSummarySearchCondition implements Serializable {
	public final TimeRangeViewData timeRange;
	public final byte otype;
	public final List<Integer> oids;

	public UserAgentSummarySearchCondition(TimeRangeViewData timeRange, byte otype, List<Integer> oids) {
		this.timeRange = timeRange;
		this.otype = otype;
		this.oids = oids;
	}
}
