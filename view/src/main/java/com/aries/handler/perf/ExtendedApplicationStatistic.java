package com.aries.handler.perf;

import com.aries.data.record.ApplicationStatistic;

import java.io.Serializable;

/** An application statistic with its averages per transaction; -1 where no transaction was measured. */
public class ExtendedApplicationStatistic implements Serializable {
	private static final long serialVersionUID = 1L;

	public final ApplicationStatistic original;
	public final long responseTimeSum;
	public final double averageResponseTimeOrN1;
	public final double responseTimeStandardDeviationOrN1;
	public final double methodTimePerTransactionOrN1;
	public final double cpuTimePerTransactionOrN1;
	public final double sqlCountPerTransactionOrN1;
	public final double sqlTimePerTransactionOrN1;
	public final double fetchCountPerTransactionOrN1;
	public final double fetchTimePerTransactionOrN1;
	public final double externalCallCountPerTransactionOrN1;
	public final double externalCallTimePerTransactionOrN1;
	public final double frontEndTimePerTransactionOrN1;
	public final double frontEndNetworkTimePerTransactionOrN1;

	public ExtendedApplicationStatistic(ApplicationStatistic s) {
		this.original = s;
		int n = s.callCount;
		this.responseTimeSum = s.responseTimeSum;
		this.averageResponseTimeOrN1 = perOrN1(s.responseTimeSum, n);
		this.responseTimeStandardDeviationOrN1 = standardDeviationOrN1(s.responseTimeSum, s.responseTimeSquareSum, n);
		this.methodTimePerTransactionOrN1 = perOrN1(
				s.responseTimeSum - s.sqlTimeSum - s.fetchTimeSum - s.externalCallTimeSum, n);
		this.cpuTimePerTransactionOrN1 = perOrN1(s.cpuTimeSum, n);
		this.sqlCountPerTransactionOrN1 = perOrN1(s.sqlCount, n);
		this.sqlTimePerTransactionOrN1 = perOrN1(s.sqlTimeSum, n);
		this.fetchCountPerTransactionOrN1 = perOrN1(s.fetchCount, n);
		this.fetchTimePerTransactionOrN1 = perOrN1(s.fetchTimeSum, n);
		this.externalCallCountPerTransactionOrN1 = perOrN1(s.externalCallCount, n);
		this.externalCallTimePerTransactionOrN1 = perOrN1(s.externalCallTimeSum, n);
		this.frontEndTimePerTransactionOrN1 = perOrN1(s.frontEndTimeSum, s.frontEndMeasureCount);
		this.frontEndNetworkTimePerTransactionOrN1 = perOrN1(s.frontEndNetworkTimeSum, s.frontEndMeasureCount);
	}

	static double perOrN1(double sum, int count) {
		return count > 0 ? sum / count : -1;
	}

	static double standardDeviationOrN1(double sum, double squareSum, int count) {
		if (count <= 0) {
			return -1;
		}
		double mean = sum / count;
		return Math.sqrt(Math.max(0, squareSum / count - mean * mean));
	}
}
