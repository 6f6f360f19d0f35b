package com.aries.handler.perf;

import com.aries.data.record.RemoteCallStatistic;

import java.io.Serializable;

/** A SQL or external call statistic with its average response time; -1 where no call was measured. */
public class ExtendedRemoteCallStatistic implements Serializable {
	private static final long serialVersionUID = 1L;

	public final RemoteCallStatistic original;
	public final double responseTimeOrN1;
	public final double responseTimeStandardDeviationOrN1;

	public ExtendedRemoteCallStatistic(RemoteCallStatistic s) {
		this.original = s;
		RemoteCallStatistic.Value v = s.value;
		this.responseTimeOrN1 = ExtendedApplicationStatistic.perOrN1(v.responseTimeSum, v.callCount);
		this.responseTimeStandardDeviationOrN1 = ExtendedApplicationStatistic.standardDeviationOrN1(
				v.responseTimeSum, v.responseTimeSquareSum, v.callCount);
	}
}
