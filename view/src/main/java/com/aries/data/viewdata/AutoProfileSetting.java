package com.aries.data.viewdata;

import java.io.Serializable;

public class AutoProfileSetting implements Serializable {
	public final int instanceOid;
	public final boolean enabled;
	public final int transactionElapsedTime;
	public final int methodElapsedTime;
	public final int samplingInterval;

	public AutoProfileSetting(int instanceOid, boolean enabled, int transactionElapsedTime, int methodElapsedTime,
			int samplingInterval) {
		this.instanceOid = instanceOid;
		this.enabled = enabled;
		this.transactionElapsedTime = transactionElapsedTime;
		this.methodElapsedTime = methodElapsedTime;
		this.samplingInterval = samplingInterval;
	}
}
