package com.aries.data.viewdata;

import java.io.Serializable;

public class StackTraceViewData implements Serializable {
	public final long collectTime;
	public final long thresholdAtCollected;
	public final long intervalAtCollected;
	public final int[] stackTraceHashes;

	public StackTraceViewData(long collectTime, long thresholdAtCollected, long intervalAtCollected,
			int[] stackTraceHashes) {
		this.collectTime = collectTime;
		this.thresholdAtCollected = thresholdAtCollected;
		this.intervalAtCollected = intervalAtCollected;
		this.stackTraceHashes = stackTraceHashes;
	}
}
