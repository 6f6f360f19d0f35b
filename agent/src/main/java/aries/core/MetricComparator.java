package aries.core;

/** How a metric value is compared with its base value in a comparing event rule. */
public enum MetricComparator {
	GREATER_THAN, SMALLER_THAN
}
