package com.aries.data.viewdata;

import java.io.Serializable;

public class CICSMetricsByJenniferTransactionIdRequest implements Serializable {
	public final long transactionId;
	public final long collectionTime;

	public CICSMetricsByJenniferTransactionIdRequest(long transactionId, long collectionTime) {
		this.transactionId = transactionId;
		this.collectionTime = collectionTime;
	}
}
