package com.aries.data.viewdata;

import java.io.Serializable;
import java.util.List;

public class ResourceModificationByDirectorySettingViewData implements Serializable {
	public final ResourceModificationByDirectorySettingItemViewData setting;
	public final List<String> configuredInvalidDirectories;
	public final int appliedDirectoryCount;
	public final boolean running;

	public ResourceModificationByDirectorySettingViewData(ResourceModificationByDirectorySettingItemViewData setting,
			List<String> configuredInvalidDirectories, int appliedDirectoryCount, boolean running) {
		this.setting = setting;
		this.configuredInvalidDirectories = configuredInvalidDirectories;
		this.appliedDirectoryCount = appliedDirectoryCount;
		this.running = running;
	}
}
