package com.aries.data.viewdata;

import java.io.Serializable;
import java.util.List;

public class ApplyPendingAdvancedAgentOptionsRequest implements Serializable {
	public final int instanceOid;
	public final List<String> optionKeys;

	public ApplyPendingAdvancedAgentOptionsRequest(int instanceOid, List<String> optionKeys) {
		this.instanceOid = instanceOid;
		this.optionKeys = optionKeys;
	}
}
