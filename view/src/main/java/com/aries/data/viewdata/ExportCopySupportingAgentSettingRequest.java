package com.aries.data.viewdata;

import java.io.Serializable;
import java.util.List;

public class ExportCopySupportingAgentSettingRequest implements Serializable {
	public final int sourceInstanceOid;
	public final List<CopySupportingAgentSettingType> types;

	public ExportCopySupportingAgentSettingRequest(int sourceInstanceOid, List<CopySupportingAgentSettingType> types) {
		this.sourceInstanceOid = sourceInstanceOid;
		this.types = types;
	}
}
