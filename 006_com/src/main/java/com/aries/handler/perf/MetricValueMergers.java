package com.aries.handler.perf;

public class MetricValueMergers {

	public static final MetricValueMerger SUM = new MetricValueMerger() {
		public double merge(double[] values, int start, int end) {
			double sum = 0;
			for (int i = start; i < end; i++) sum += values[i];
			return sum;
		}
	};

	public static final MetricValueMerger AVG = new MetricValueMerger() {
		public double merge(double[] values, int start, int end) {
			return end > start ? SUM.merge(values, start, end) / (end - start) : 0;
		}
	};

	public static final MetricValueMerger MAX = new MetricValueMerger() {
		public double merge(double[] values, int start, int end) {
			double max = 0;
			for (int i = start; i < end; i++) max = Math.max(max, values[i]);
			return max;
		}
	};
}
