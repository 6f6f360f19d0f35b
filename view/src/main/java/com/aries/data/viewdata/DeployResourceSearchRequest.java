package com.aries.data.viewdata;

import java.io.Serializable;

public class DeployResourceSearchRequest implements Serializable {
	public final long collectTime;
	public final long deployEventKey;

	public DeployResourceSearchRequest(long collectTime, long deployEventKey) {
		this.collectTime = collectTime;
		this.deployEventKey = deployEventKey;
	}
}
