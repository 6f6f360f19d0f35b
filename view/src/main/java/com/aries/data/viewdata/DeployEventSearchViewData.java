package com.aries.data.viewdata;

import java.io.Serializable;
import java.util.List;

public class DeployEventSearchViewData implements Serializable {
	public final long startTime;
	public final long endTime;
	public final List<Long> keys;
	public final String fileNameOrNull;
	public final List<Integer> instanceOids;

	public DeployEventSearchViewData(long startTime, long endTime, List<Long> keys, String fileNameOrNull,
			List<Integer> instanceOids) {
		this.startTime = startTime;
		this.endTime = endTime;
		this.keys = keys;
		this.fileNameOrNull = fileNameOrNull;
		this.instanceOids = instanceOids;
	}
}
