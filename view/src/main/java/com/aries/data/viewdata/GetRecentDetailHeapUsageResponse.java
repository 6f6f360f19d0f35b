package com.aries.data.viewdata;

import com.aries.data.DetailHeapUsage;

import java.io.Serializable;
import java.util.Map;

public class GetRecentDetailHeapUsageResponse implements Serializable {
	public final String snapshotId;
	public final Map<Long, DetailHeapUsage> map;

	public GetRecentDetailHeapUsageResponse(String snapshotId, Map<Long, DetailHeapUsage> map) {
		this.snapshotId = snapshotId;
		this.map = map;
	}
}
