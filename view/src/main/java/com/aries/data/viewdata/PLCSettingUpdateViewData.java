package com.aries.data.viewdata;

import java.io.Serializable;

public class PLCSettingUpdateViewData implements Serializable {
	public final int sequence;
	public final PLCSettingItemViewData setting;

	public PLCSettingUpdateViewData(int sequence, PLCSettingItemViewData setting) {
		this.sequence = sequence;
		this.setting = setting;
	}
}
