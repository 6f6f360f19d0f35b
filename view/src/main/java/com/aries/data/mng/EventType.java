package com.aries.data.mng;

/** Kind of an event: an error, a metric threshold, a metric comparison, or one kept from an older data store. */
public enum EventType {
	LEGACY, ERROR, METRIC, METRIC_COMPARE
}
