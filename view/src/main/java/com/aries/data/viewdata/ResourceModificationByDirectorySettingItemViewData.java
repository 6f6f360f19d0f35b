package com.aries.data.viewdata;

import java.io.Serializable;
import java.util.List;

public class ResourceModificationByDirectorySettingItemViewData implements Serializable {
	public final int instanceOid;
	public final List<String> configuredDirectories;
	public final List<String> allowedFileExtentions;
	public final List<String> excludeDirectories;
	public final int checkDepth;
	public final long checkIntervalMillis;
	public final boolean enableHotDeployMonitoring;
	public final int configuredDirectoryCount;

	public ResourceModificationByDirectorySettingItemViewData(int instanceOid, List<String> configuredDirectories, List<String> allowedFileExtentions,
			List<String> excludeDirectories, int checkDepth, long checkIntervalMillis, boolean enableHotDeployMonitoring) {
		this.instanceOid = instanceOid;
		this.configuredDirectories = configuredDirectories;
		this.allowedFileExtentions = allowedFileExtentions;
		this.excludeDirectories = excludeDirectories;
		this.checkDepth = checkDepth;
		this.checkIntervalMillis = checkIntervalMillis;
		this.enableHotDeployMonitoring = enableHotDeployMonitoring;
		this.configuredDirectoryCount = configuredDirectories.size();
	}
}
