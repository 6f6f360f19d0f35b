package com.aries.data.viewdata;

import java.io.Serializable;

public class ErrorCountRowViewData implements Serializable {
	public final short domainId;
	public final int oid;
	public final long startTime;
	public final short errorType;
	public final int count;

	public ErrorCountRowViewData(short domainId, int oid, long startTime, short errorType, int count) {
		this.domainId = domainId;
		this.oid = oid;
		this.startTime = startTime;
		this.errorType = errorType;
		this.count = count;
	}
}
