package com.aries.handler.perf;

public class MetricValueMergers {

	public static final MetricValueMerger SUM = new MetricValueMerger() {
		public double merge(double[] values, int start, int end) {
			double sum = 0;
			for (int i = start; i < end; i++) sum += Math.max(0, values[i]);
			return sum;
		}
	};

	public static final MetricValueMerger AVG = new MetricValueMerger() {
		public double merge(double[] values, int start, int end) {
			int measured = 0;
			for (int i = start; i < end; i++) if (values[i] >= 0) measured++;
			return measured > 0 ? SUM.merge(values, start, end) / measured : 0;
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
