package com.aries.data.command;

import com.aries.data.viewdata.TimeRangeViewData;

import java.io.Serializable;

/** Error counts by error type for one application. */
public class GetErrorCountForOneApplicationRequest implements Serializable {
	private static final long serialVersionUID = 1L;

	public final TimeRangeViewData timeRange;
	public final OidFilter oidFilter;
	public final int applicationNameKey;

	public GetErrorCountForOneApplicationRequest(TimeRangeViewData timeRange, OidFilter oidFilter, int applicationNameKey) {
		this.timeRange = timeRange;
		this.oidFilter = oidFilter;
		this.applicationNameKey = applicationNameKey;
	}
}
