package com.aries.data.viewdata;

import com.aries.data.mng.EventType;

import java.io.Serializable;

public class EventCountRowViewData implements Serializable {
	public final short domainId;
	public final int oid;
	public final long startTime;
	public final EventType eventType;
	public final byte level;
	public final short errorTypeOrZero;
	public final short metricIdOrZero;
	public final int count;

	public EventCountRowViewData(short domainId, int oid, long startTime, EventType eventType, byte level,
			short errorTypeOrZero, short metricIdOrZero, int count) {
		this.domainId = domainId;
		this.oid = oid;
		this.startTime = startTime;
		this.eventType = eventType;
		this.level = level;
		this.errorTypeOrZero = errorTypeOrZero;
		this.metricIdOrZero = metricIdOrZero;
		this.count = count;
	}
}
