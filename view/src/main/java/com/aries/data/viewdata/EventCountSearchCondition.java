package com.aries.data.viewdata;

import java.io.Serializable;

public class EventCountSearchCondition implements Serializable {
	public final EventListSearchCondition listCondition;
	public final long intervalInMinute;
	public final boolean includeZeroCount;

	public EventCountSearchCondition(EventListSearchCondition listCondition, long intervalInMinute,
			boolean includeZeroCount) {
		this.listCondition = listCondition;
		this.intervalInMinute = intervalInMinute;
		this.includeZeroCount = includeZeroCount;
	}
}
