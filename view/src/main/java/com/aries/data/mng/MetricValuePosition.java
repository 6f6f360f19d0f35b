package com.aries.data.mng;

/** The earlier value a metric is compared with. */
public enum MetricValuePosition {
	ONE_MINUTE_AGO, FIVE_MINUTE_AGO, TEN_MINUTE_AGO, YESTERDAY, PREVIOUS_WEEK
}
