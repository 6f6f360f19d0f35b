package com.aries.data.viewdata;

import java.io.Serializable;

public class DeployEventViewData implements Serializable {
	public final long key;
	public final short instanceId;
	public final long collectTime;
	public final long startTime;
	public final long endTime;
	public final String fileName;
	public final long fileSize;

	public DeployEventViewData(long key, short instanceId, long collectTime, long startTime, long endTime,
			String fileName, long fileSize) {
		this.key = key;
		this.instanceId = instanceId;
		this.collectTime = collectTime;
		this.startTime = startTime;
		this.endTime = endTime;
		this.fileName = fileName;
		this.fileSize = fileSize;
	}
}
