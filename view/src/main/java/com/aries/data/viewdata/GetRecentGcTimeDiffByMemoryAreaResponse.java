package com.aries.data.viewdata;

import java.io.Serializable;
import java.util.Map;

public class GetRecentGcTimeDiffByMemoryAreaResponse implements Serializable {
	public final String snapshotId;
	public final Map<Long, GcTimeByMemoryArea> gcTimeByMemoryArea;

	public GetRecentGcTimeDiffByMemoryAreaResponse(String snapshotId, Map<Long,
			GcTimeByMemoryArea> gcTimeByMemoryArea) {
		this.snapshotId = snapshotId;
		this.gcTimeByMemoryArea = gcTimeByMemoryArea;
	}
}
