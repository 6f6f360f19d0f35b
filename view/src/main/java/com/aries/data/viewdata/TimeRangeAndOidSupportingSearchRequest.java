package com.aries.data.viewdata;

import java.io.Serializable;

/** A search over a time range and objects; without operating hours the whole day counts. */
public class TimeRangeAndOidSupportingSearchRequest<T> implements Serializable {
	public final T request;
	public final TimeRangeAndOidFilter timeRangeAndOidFilter;
	public final OperatingHourRange operatingHourRange;

	public TimeRangeAndOidSupportingSearchRequest(T request, TimeRangeAndOidFilter timeRangeAndOidFilter,
			OperatingHourRange operatingHourRange) {
		this.request = request;
		this.timeRangeAndOidFilter = timeRangeAndOidFilter;
		this.operatingHourRange = operatingHourRange;
	}

	public TimeRangeAndOidSupportingSearchRequest(T request, TimeRangeAndOidFilter timeRangeAndOidFilter) {
		this(request, timeRangeAndOidFilter, new OperatingHourRange(0, 24));
	}
}
