package com.aries.data.viewdata;

import java.io.Serializable;

public class LicenseKey implements Serializable {
	public final String key;
	public final String startTime;
	public final String endTime;
	public final String agentIp;
	public final String count;
	public final String serverIp;
	public final String fileName;

	public LicenseKey(String key, String startTime, String endTime, String agentIp, String count, String serverIp,
			String fileName) {
		this.key = key;
		this.startTime = startTime;
		this.endTime = endTime;
		this.agentIp = agentIp;
		this.count = count;
		this.serverIp = serverIp;
		this.fileName = fileName;
	}
}
