package com.aries.data.viewdata;

import java.io.Serializable;

public class GetActiveProfileRequest implements Serializable {
	public final int session;
	public final int threadHash;
	public final long txid;

	public GetActiveProfileRequest(int session, int threadHash, long txid) {
		this.session = session;
		this.threadHash = threadHash;
		this.txid = txid;
	}
}
