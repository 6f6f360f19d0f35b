package com.aries.data.record;

public class RemoteCallStatisticMerger implements Merger<RemoteCallStatistic> {
	public static final RemoteCallStatisticMerger INSTANCE = new RemoteCallStatisticMerger();

	public RemoteCallStatistic merge(RemoteCallStatistic a, RemoteCallStatistic b) {
		return new RemoteCallStatistic(a.remoteCallNameKey, a.remoteCallType, mergeValue(a.value, b.value));
	}

	static RemoteCallStatistic.Value mergeValue(RemoteCallStatistic.Value a, RemoteCallStatistic.Value b) {
		return new RemoteCallStatistic.Value(a.callCount + b.callCount,
				a.failureCount + b.failureCount,
				a.badResponseCount + b.badResponseCount,
				a.responseTimeSum + b.responseTimeSum,
				a.responseTimeSquareSum + b.responseTimeSquareSum,
				Math.max(a.maxResponseTimeOrN1, b.maxResponseTimeOrN1));
	}
}
