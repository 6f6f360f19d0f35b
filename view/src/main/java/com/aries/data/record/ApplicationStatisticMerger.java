package com.aries.data.record;

/** Adds the sums and counts of two statistics of one application; keeps the larger maximum. */
public class ApplicationStatisticMerger implements Merger<ApplicationStatistic> {
	public static final ApplicationStatisticMerger INSTANCE = new ApplicationStatisticMerger();

	public ApplicationStatistic merge(ApplicationStatistic a, ApplicationStatistic b) {
		return new ApplicationStatistic(a.applicationNameKey,
				a.callCount + b.callCount,
				a.failureCount + b.failureCount,
				a.badResponseCount + b.badResponseCount,
				a.responseTimeSum + b.responseTimeSum,
				a.responseTimeSquareSum + b.responseTimeSquareSum,
				Math.max(a.maxResponseTime, b.maxResponseTime),
				a.cpuTimeSum + b.cpuTimeSum,
				a.sqlCount + b.sqlCount,
				a.sqlTimeSum + b.sqlTimeSum,
				a.fetchCount + b.fetchCount,
				a.fetchTimeSum + b.fetchTimeSum,
				a.externalCallCount + b.externalCallCount,
				a.externalCallTimeSum + b.externalCallTimeSum,
				a.frontEndMeasureCount + b.frontEndMeasureCount,
				a.frontEndTimeSum + b.frontEndTimeSum,
				a.frontEndNetworkTimeSum + b.frontEndNetworkTimeSum);
	}
}
