package com.aries.data.viewdata;

import java.io.Serializable;
import java.util.List;

public class RecoveryEventsRequest implements Serializable {
	public final byte otype;
	public final int oid;
	public final List<Long> eventKeys;

	public RecoveryEventsRequest(byte otype, int oid, List<Long> eventKeys) {
		this.otype = otype;
		this.oid = oid;
		this.eventKeys = eventKeys;
	}
}
