package com.aries.data.viewdata;

import java.io.Serializable;

public class StackTraceSummaryCollectConfig implements Serializable {
	public final long collectThreshold;
	public final long collectInterval;
	public final int maxCollectCount;

	public StackTraceSummaryCollectConfig(long collectThreshold, long collectInterval, int maxCollectCount) {
		this.collectThreshold = collectThreshold;
		this.collectInterval = collectInterval;
		this.maxCollectCount = maxCollectCount;
	}
}
