package com.aries.data.viewdata;

import java.io.Serializable;

public class AppliedAgentOptionViewData implements Serializable {
	public final String key;
	public final String value;

	public AppliedAgentOptionViewData(String key, String value) {
		this.key = key;
		this.value = value;
	}
}
