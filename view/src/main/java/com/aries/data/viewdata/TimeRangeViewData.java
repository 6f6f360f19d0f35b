package com.aries.data.viewdata;

import java.io.Serializable;

public class TimeRangeViewData implements Serializable {
	public final long startTime;
	public final long endTime;

	public TimeRangeViewData(long startTime, long endTime) {
		this.startTime = startTime;
		this.endTime = endTime;
	}
}
