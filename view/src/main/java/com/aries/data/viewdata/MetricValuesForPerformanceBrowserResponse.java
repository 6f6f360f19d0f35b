package com.aries.data.viewdata;

import java.io.Serializable;
import java.util.List;

public class MetricValuesForPerformanceBrowserResponse implements Serializable {
	public final long intervalMillis;
	public final List<TimeAndValue> values;

	public MetricValuesForPerformanceBrowserResponse(long intervalMillis, List<TimeAndValue> values) {
		this.intervalMillis = intervalMillis;
		this.values = values;
	}
}
