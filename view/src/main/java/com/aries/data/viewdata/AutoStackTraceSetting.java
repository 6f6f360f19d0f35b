package com.aries.data.viewdata;

import com.aries.data.mng.AutoStackTraceSettingPolicy;

import java.io.Serializable;

public class AutoStackTraceSetting implements Serializable {
	public final int instanceOidOrN1;
	public final long collectThreshold;
	public final long collectInterval;
	public final int maxCollectCount;
	public final AutoStackTraceSettingPolicy policy;

	public AutoStackTraceSetting(int instanceOidOrN1, long collectThreshold, long collectInterval,
			int maxCollectCount, AutoStackTraceSettingPolicy policy) {
		this.instanceOidOrN1 = instanceOidOrN1;
		this.collectThreshold = collectThreshold;
		this.collectInterval = collectInterval;
		this.maxCollectCount = maxCollectCount;
		this.policy = policy;
	}
}
