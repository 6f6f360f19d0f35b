package com.aries.data.viewdata;

import java.io.Serializable;
import java.util.List;

public class PLCSettingItemViewData implements Serializable {
	public final List<Integer> instanceOids;
	public final int baseActiveServiceNumber;
	public final byte rejectActionType;
	public final String rejectTextMessage;
	public final String rejectRedirectionUrl;
	public final List<PLCGroupSettingViewData> highPriorityGroups;
	public final List<PLCGroupSettingViewData> lowPriorityGroups;

	public PLCSettingItemViewData(List<Integer> instanceOids, int baseActiveServiceNumber, byte rejectActionType,
			String rejectTextMessage, String rejectRedirectionUrl,
			List<PLCGroupSettingViewData> highPriorityGroups, List<PLCGroupSettingViewData> lowPriorityGroups) {
		this.instanceOids = instanceOids;
		this.baseActiveServiceNumber = baseActiveServiceNumber;
		this.rejectActionType = rejectActionType;
		this.rejectTextMessage = rejectTextMessage;
		this.rejectRedirectionUrl = rejectRedirectionUrl;
		this.highPriorityGroups = highPriorityGroups;
		this.lowPriorityGroups = lowPriorityGroups;
	}
}
