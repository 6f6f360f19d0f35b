package com.aries.data.viewdata;

import java.io.Serializable;
import java.util.List;

public class PLCGroupSettingViewData implements Serializable {
	public final int activeServiceNumber;
	public final List<String> patterns;

	public PLCGroupSettingViewData(int activeServiceNumber, List<String> patterns) {
		this.activeServiceNumber = activeServiceNumber;
		this.patterns = patterns;
	}
}
