package com.aries.data.viewdata;

import java.io.Serializable;

public class MetricValuesForPerformanceBrowserRequest implements Serializable {
	public final long startTime;
	public final long endTime;
	public final short metricId;
	public final byte otype;
	public final int oid;
	public final int preferDotCount;

	public MetricValuesForPerformanceBrowserRequest(long startTime, long endTime, short metricId, byte otype,
			int oid, int preferDotCount) {
		this.startTime = startTime;
		this.endTime = endTime;
		this.metricId = metricId;
		this.otype = otype;
		this.oid = oid;
		this.preferDotCount = preferDotCount;
	}
}
