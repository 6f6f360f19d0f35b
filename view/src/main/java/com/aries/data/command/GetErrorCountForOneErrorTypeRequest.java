package com.aries.data.command;

import com.aries.data.viewdata.TimeRangeViewData;

import java.io.Serializable;

/** Error counts by application for one error type. */
public class GetErrorCountForOneErrorTypeRequest implements Serializable {
	private static final long serialVersionUID = 1L;

	public final TimeRangeViewData timeRange;
	public final OidFilter oidFilter;
	public final short errorType;

	public GetErrorCountForOneErrorTypeRequest(TimeRangeViewData timeRange, OidFilter oidFilter, short errorType) {
		this.timeRange = timeRange;
		this.oidFilter = oidFilter;
		this.errorType = errorType;
	}
}
