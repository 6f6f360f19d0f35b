package com.aries.data.viewdata;

import java.io.Serializable;
import java.util.List;

public class GetTopStackElementsRequest implements Serializable {
	public final List<Integer> instanceOids;
	public final TimeRangeViewData timeRange;

	public GetTopStackElementsRequest(List<Integer> instanceOids, TimeRangeViewData timeRange) {
		this.instanceOids = instanceOids;
		this.timeRange = timeRange;
	}
}
