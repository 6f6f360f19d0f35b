package com.aries.handler.perf;

/**
 * Merges only the values that were measured: negative values (-1 for a minute without data) and NaN
 * are left out, the range is cut to the array, and -1 is the result when nothing was measured.
 */
public class SafeMetricValueMerger {

	public static MetricValueMerger wrap(final MetricValueMerger merger) {
		return new MetricValueMerger() {
			public double merge(double[] values, int start, int end) {
				int from = Math.max(0, start);
				int to = Math.min(values.length, end);
				double[] measured = new double[Math.max(0, to - from)];
				int n = 0;
				for (int i = from; i < to; i++) {
					if (values[i] >= 0) measured[n++] = values[i];
				}
				return n == 0 ? -1 : merger.merge(measured, 0, n);
			}
		};
	}
}
