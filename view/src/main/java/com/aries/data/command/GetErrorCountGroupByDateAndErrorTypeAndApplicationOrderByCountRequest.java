package com.aries.data.command;

import com.aries.data.viewdata.TimeRangeViewData;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Error counts by day, error type and application within the running hours of each day, the topN largest;
 * the filter pairs (error type to application name key) limit the result when not empty.
 */
public class GetErrorCountGroupByDateAndErrorTypeAndApplicationOrderByCountRequest implements Serializable {
	private static final long serialVersionUID = 1L;

	public final TimeRangeViewData timeRange;
	public final OidFilter oidFilter;
	public final TimeRangeViewData runningHourRange;
	public final int topN;
	public final ArrayList<Map<Short, Integer>> errorTypeWithApplicationNameKeyFilterOrEmpty;

	public GetErrorCountGroupByDateAndErrorTypeAndApplicationOrderByCountRequest(TimeRangeViewData timeRange,
			OidFilter oidFilter, TimeRangeViewData runningHourRange, int topN,
			List<Map<Short, Integer>> errorTypeWithApplicationNameKeyFilterOrEmpty) {
		this.timeRange = timeRange;
		this.oidFilter = oidFilter;
		this.runningHourRange = runningHourRange;
		this.topN = topN;
		this.errorTypeWithApplicationNameKeyFilterOrEmpty = new ArrayList<Map<Short, Integer>>(errorTypeWithApplicationNameKeyFilterOrEmpty);
	}
}
