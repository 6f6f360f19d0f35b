package com.aries.data.record;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.aries.handler.perf.ExtendedApplicationStatistic;
import com.aries.handler.perf.MetricValueMergers;
import com.aries.handler.perf.SafeMetricValueMerger;

import org.junit.jupiter.api.Test;

class ApplicationStatisticMergerTest {

	private static ApplicationStatistic of(int... responseTimes) {
		long sum = 0;
		double squares = 0;
		int max = 0;
		for (int t : responseTimes) {
			sum += t;
			squares += (double) t * t;
			max = Math.max(max, t);
		}
		int n = responseTimes.length;
		return new ApplicationStatistic(7, n, 1, 0, sum, squares, max, 10L * n, 2 * n, 5L * n, 0, 0L, n, 3L * n, 0, 0L, 0L);
	}

	@Test
	void mergedStatisticGivesTheAveragesOfAllTransactions() {
		ApplicationStatistic merged = ApplicationStatisticMerger.INSTANCE.merge(of(100, 300), of(200, 400, 1000));
		ExtendedApplicationStatistic all = new ExtendedApplicationStatistic(merged);
		ExtendedApplicationStatistic direct = new ExtendedApplicationStatistic(of(100, 300, 200, 400, 1000));

		assertEquals(5, merged.callCount);
		assertEquals(2, merged.failureCount);
		assertEquals(1000, merged.maxResponseTime);
		assertEquals(400.0, all.averageResponseTimeOrN1, 1e-9);
		assertEquals(direct.responseTimeStandardDeviationOrN1, all.responseTimeStandardDeviationOrN1, 1e-9);
		assertEquals(Math.sqrt((300 * 300 + 100 * 100 + 200 * 200 + 0 + 600 * 600) / 5.0), all.responseTimeStandardDeviationOrN1, 1e-9);
		assertEquals(400.0 - 5 - 3, all.methodTimePerTransactionOrN1, 1e-9);
		assertEquals(-1.0, all.frontEndTimePerTransactionOrN1, 0);
	}

	@Test
	void minutesWithoutDataAreLeftOutOfTheMergedValue() {
		double[] perMinute = { 4, -1, 8, -1 };
		assertEquals(6.0, SafeMetricValueMerger.wrap(MetricValueMergers.AVG).merge(perMinute, 0, 4), 0);
		assertEquals(12.0, SafeMetricValueMerger.wrap(MetricValueMergers.SUM).merge(perMinute, 0, 10), 0);
		assertEquals(-1.0, SafeMetricValueMerger.wrap(MetricValueMergers.MAX).merge(perMinute, 1, 2), 0);
	}
}
