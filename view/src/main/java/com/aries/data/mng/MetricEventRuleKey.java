package com.aries.data.mng;

import java.io.Serializable;

public class MetricEventRuleKey implements Serializable {
	private static final long serialVersionUID = 1L;

	public final byte gtype;
	public final short metricId;
	public final byte eventLevel;

	public MetricEventRuleKey(byte gtype, short metricId, byte eventLevel) {
		this.gtype = gtype;
		this.metricId = metricId;
		this.eventLevel = eventLevel;
	}
}
