package com.aries.data.viewdata;

import java.io.Serializable;
import java.util.List;

public class AgentDiskOrPartitionRequest implements Serializable {
	public final InstanceIdAndTimeRange instanceIdAndTimeRange;
	public final List<String> diskOrPartitionNames;

	public AgentDiskOrPartitionRequest(InstanceIdAndTimeRange instanceIdAndTimeRange,
			List<String> diskOrPartitionNames) {
		this.instanceIdAndTimeRange = instanceIdAndTimeRange;
		this.diskOrPartitionNames = diskOrPartitionNames;
	}
}
