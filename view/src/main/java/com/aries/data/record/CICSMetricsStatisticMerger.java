package com.aries.data.record;

import com.aries.data.ndb.cics.statistic.CICSMetricsStatistic;

public class CICSMetricsStatisticMerger implements Merger<CICSMetricsStatistic> {
	public static final CICSMetricsStatisticMerger INSTANCE = new CICSMetricsStatisticMerger();

	public CICSMetricsStatistic merge(CICSMetricsStatistic a, CICSMetricsStatistic b) {
		long[] sums = new long[CICSMetricsStatistic.SIZE];
		for (int i = 0; i < sums.length; i++) {
			sums[i] = a.sums[i] + b.sums[i];
		}
		return new CICSMetricsStatistic(a.callCount + b.callCount, sums);
	}
}
