package com.aries.data.record;

import java.io.Serializable;

/** Statistic of the calls to one SQL or external call name; times in milliseconds. */
public class RemoteCallStatistic implements Serializable {
	private static final long serialVersionUID = 1L;

	public final int remoteCallNameKey;
	public final byte remoteCallType;
	public final Value value;

	public RemoteCallStatistic(int remoteCallNameKey, byte remoteCallType, Value value) {
		this.remoteCallNameKey = remoteCallNameKey;
		this.remoteCallType = remoteCallType;
		this.value = value;
	}

	public static class Value implements Serializable {
		private static final long serialVersionUID = 1L;

		public final int callCount;
		public final int failureCount;
		public final int badResponseCount;
		public final long responseTimeSum;
		public final double responseTimeSquareSum;
		public final int maxResponseTimeOrN1;

		public Value(int callCount, int failureCount, int badResponseCount, long responseTimeSum,
				double responseTimeSquareSum, int maxResponseTimeOrN1) {
			this.callCount = callCount;
			this.failureCount = failureCount;
			this.badResponseCount = badResponseCount;
			this.responseTimeSum = responseTimeSum;
			this.responseTimeSquareSum = responseTimeSquareSum;
			this.maxResponseTimeOrN1 = maxResponseTimeOrN1;
		}
	}
}
