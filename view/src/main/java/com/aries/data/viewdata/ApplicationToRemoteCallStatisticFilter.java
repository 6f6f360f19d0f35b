package com.aries.data.viewdata;

import com.aries.data.def.StatisticGroupingTypeDef;

import java.io.Serializable;

public class ApplicationToRemoteCallStatisticFilter implements Serializable {
	public final int applicationNameKeyOrZero;
	public final int remoteCallNameKeyOrZero;
	public final StatisticGroupingTypeDef groupingType;

	public ApplicationToRemoteCallStatisticFilter(int applicationNameKeyOrZero, int remoteCallNameKeyOrZero,
			StatisticGroupingTypeDef groupingType) {
		this.applicationNameKeyOrZero = applicationNameKeyOrZero;
		this.remoteCallNameKeyOrZero = remoteCallNameKeyOrZero;
		this.groupingType = groupingType;
	}
}
