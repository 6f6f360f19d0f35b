package com.aries.data.viewdata;

import com.aries.data.DetailHeapUsage;

import java.io.Serializable;
import java.util.Map;

public class RecentDetailHeapUsageResponseV2 implements Serializable {
	public final String snapshotId;
	public final Map<Long, DetailHeapUsage> heapUsageByTime;

	public RecentDetailHeapUsageResponseV2(String snapshotId, Map<Long, DetailHeapUsage> heapUsageByTime) {
		this.snapshotId = snapshotId;
		this.heapUsageByTime = heapUsageByTime;
	}
}
