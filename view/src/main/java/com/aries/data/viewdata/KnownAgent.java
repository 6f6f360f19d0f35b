package com.aries.data.viewdata;

import java.io.Serializable;

public class KnownAgent implements Serializable {
	public final short instanceId;
	public final String remoteAddress;

	public KnownAgent(short instanceId, String remoteAddress) {
		this.instanceId = instanceId;
		this.remoteAddress = remoteAddress;
	}
}
