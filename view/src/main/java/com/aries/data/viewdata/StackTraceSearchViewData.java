package com.aries.data.viewdata;

import java.io.Serializable;
import java.util.List;

public class StackTraceSearchViewData implements Serializable {
	public final long txid;
	public final long collectTime;
	public final List<Integer> instanceOids;

	public StackTraceSearchViewData(long txid, long collectTime, List<Integer> instanceOids) {
		this.txid = txid;
		this.collectTime = collectTime;
		this.instanceOids = instanceOids;
	}
}
