package com.aries.data.record;

import java.io.Serializable;

/** Sums over the transactions of one application name in a time range; times in milliseconds. */
public class ApplicationStatistic implements Serializable {
	private static final long serialVersionUID = 1L;

	public final int applicationNameKey;
	public final int callCount;
	public final int failureCount;
	public final int badResponseCount;
	public final long responseTimeSum;
	public final double responseTimeSquareSum;
	public final int maxResponseTime;
	public final long cpuTimeSum;
	public final int sqlCount;
	public final long sqlTimeSum;
	public final int fetchCount;
	public final long fetchTimeSum;
	public final int externalCallCount;
	public final long externalCallTimeSum;
	public final int frontEndMeasureCount;
	public final long frontEndTimeSum;
	public final long frontEndNetworkTimeSum;

	public ApplicationStatistic(int applicationNameKey, int callCount, int failureCount, int badResponseCount,
			long responseTimeSum, double responseTimeSquareSum, int maxResponseTime, long cpuTimeSum, int sqlCount,
			long sqlTimeSum, int fetchCount, long fetchTimeSum, int externalCallCount, long externalCallTimeSum,
			int frontEndMeasureCount, long frontEndTimeSum, long frontEndNetworkTimeSum) {
		this.applicationNameKey = applicationNameKey;
		this.callCount = callCount;
		this.failureCount = failureCount;
		this.badResponseCount = badResponseCount;
		this.responseTimeSum = responseTimeSum;
		this.responseTimeSquareSum = responseTimeSquareSum;
		this.maxResponseTime = maxResponseTime;
		this.cpuTimeSum = cpuTimeSum;
		this.sqlCount = sqlCount;
		this.sqlTimeSum = sqlTimeSum;
		this.fetchCount = fetchCount;
		this.fetchTimeSum = fetchTimeSum;
		this.externalCallCount = externalCallCount;
		this.externalCallTimeSum = externalCallTimeSum;
		this.frontEndMeasureCount = frontEndMeasureCount;
		this.frontEndTimeSum = frontEndTimeSum;
		this.frontEndNetworkTimeSum = frontEndNetworkTimeSum;
	}
}
