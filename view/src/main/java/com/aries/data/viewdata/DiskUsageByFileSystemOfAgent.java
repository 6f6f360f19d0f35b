package com.aries.data.viewdata;

import java.io.Serializable;

public class DiskUsageByFileSystemOfAgent implements Serializable {
	public final AgentDiskOrPartitionResponse.DiskOrPartition diskOrPartition;
	public final String platformVersion;

	public DiskUsageByFileSystemOfAgent(AgentDiskOrPartitionResponse.DiskOrPartition diskOrPartition,
			String platformVersion) {
		this.diskOrPartition = diskOrPartition;
		this.platformVersion = platformVersion;
	}
}
