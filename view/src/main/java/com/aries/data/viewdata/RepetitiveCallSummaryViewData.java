package com.aries.data.viewdata;

import java.io.Serializable;

/** An IP address the agent blocks for repetitive calls. */
public class RepetitiveCallSummaryViewData implements Serializable {
	private final String ip;
	private final byte type;
	private final long createdTimeMillis;
	private final String blockingUrl;

	public RepetitiveCallSummaryViewData(String ip, byte type, long createdTimeMillis, String blockingUrl) {
		this.ip = ip;
		this.type = type;
		this.createdTimeMillis = createdTimeMillis;
		this.blockingUrl = blockingUrl;
	}

	public String getIp() {
		return ip;
	}

	public byte getType() {
		return type;
	}

	public long getCreatedTimeMillis() {
		return createdTimeMillis;
	}

	public String getBlockingUrl() {
		return blockingUrl;
	}

	@Override
	public String toString() {
		return ip + " blocked (type " + type + ")" + (blockingUrl == null ? "" : " at " + blockingUrl);
	}
}
