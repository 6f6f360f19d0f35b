package com.aries.data.viewdata;

import java.io.Serializable;

public class SetInstanceInitialNameByRuleSettingViewData implements Serializable {
	public final byte instanceInitialNameRule;
	public final boolean overwriteConfiguredName;

	public SetInstanceInitialNameByRuleSettingViewData(byte instanceInitialNameRule, boolean overwriteConfiguredName) {
		this.instanceInitialNameRule = instanceInitialNameRule;
		this.overwriteConfiguredName = overwriteConfiguredName;
	}
}
