package com.aries.handler.perf;

/** Folds the per-minute values of a metric in [start, end) into one value; a minute without data (-1) is left out. */
public interface MetricValueMerger {
	double merge(double[] values, int start, int end);
}
