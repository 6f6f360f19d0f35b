package com.aries.data.viewdata;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

public class ImportCopySupportingAgentSettingRequest implements Serializable {
	public final List<Integer> targetInstanceOids;
	public final Map<CopySupportingAgentSettingType, byte[]> settings;

	public ImportCopySupportingAgentSettingRequest(List<Integer> targetInstanceOids,
			Map<CopySupportingAgentSettingType, byte[]> settings) {
		this.targetInstanceOids = targetInstanceOids;
		this.settings = settings;
	}
}
