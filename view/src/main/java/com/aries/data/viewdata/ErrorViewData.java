package com.aries.data.viewdata;

import java.io.Serializable;

public class ErrorViewData implements Serializable {
	public final short domainId;
	public final byte otype;
	public final int oid;
	public final long time;
	public final short errorType;
	public final float valueOrN1;
	public final String applicationNameOrNull;
	public final String detailMessageOrNull;
	public final long sourceTransactionIdOrZero;
	public final int profileIndexOrN1;

	public ErrorViewData(short domainId, byte otype, int oid, long time, short errorType, float valueOrN1,
			String applicationNameOrNull, String detailMessageOrNull, long sourceTransactionIdOrZero,
			int profileIndexOrN1) {
		this.domainId = domainId;
		this.otype = otype;
		this.oid = oid;
		this.time = time;
		this.errorType = errorType;
		this.valueOrN1 = valueOrN1;
		this.applicationNameOrNull = applicationNameOrNull;
		this.detailMessageOrNull = detailMessageOrNull;
		this.sourceTransactionIdOrZero = sourceTransactionIdOrZero;
		this.profileIndexOrN1 = profileIndexOrN1;
	}
}
