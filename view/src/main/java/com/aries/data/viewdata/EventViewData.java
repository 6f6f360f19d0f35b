package com.aries.data.viewdata;

import com.aries.data.mng.EventType;

import java.io.Serializable;

public class EventViewData implements Serializable {
	public final long key;
	public final short domainId;
	public final byte otype;
	public final int oid;
	public final long time;
	public final EventType eventType;
	public final byte level;
	public final short errorTypeOrZero;
	public final short metricIdOrZero;
	public final double valueOrN1;
	public final String simpleMessage;
	public final String detailMessageOrNull;
	public final String customMessageOrEmpty;
	public final String applicationNameOrNull;
	public final long sourceTransactionIdOrZero;

	public EventViewData(long key, short domainId, byte otype, int oid, long time, EventType eventType,
			byte level, short errorTypeOrZero, short metricIdOrZero, double valueOrN1, String simpleMessage,
			String detailMessageOrNull, String customMessageOrEmpty, String applicationNameOrNull,
			long sourceTransactionIdOrZero) {
		this.key = key;
		this.domainId = domainId;
		this.otype = otype;
		this.oid = oid;
		this.time = time;
		this.eventType = eventType;
		this.level = level;
		this.errorTypeOrZero = errorTypeOrZero;
		this.metricIdOrZero = metricIdOrZero;
		this.valueOrN1 = valueOrN1;
		this.simpleMessage = simpleMessage;
		this.detailMessageOrNull = detailMessageOrNull;
		this.customMessageOrEmpty = customMessageOrEmpty;
		this.applicationNameOrNull = applicationNameOrNull;
		this.sourceTransactionIdOrZero = sourceTransactionIdOrZero;
	}
}
