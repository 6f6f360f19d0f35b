package com.aries.data.viewdata;

import java.io.Serializable;

public class DeployEventKeyAndCollectTime implements Serializable {
	public final long key;
	public final long collectTime;

	public DeployEventKeyAndCollectTime(long key, long collectTime) {
		this.key = key;
		this.collectTime = collectTime;
	}
}
