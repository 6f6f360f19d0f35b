package com.aries.data.viewdata;

import com.aries.data.def.StatisticGroupingTypeDef;

import java.io.Serializable;
import java.util.List;

public class RemoteCallStatisticFilter implements Serializable {
	public final List<Integer> remoteCallNameKeys;
	public final StatisticGroupingTypeDef groupingType;

	public RemoteCallStatisticFilter(List<Integer> remoteCallNameKeys, StatisticGroupingTypeDef groupingType) {
		this.remoteCallNameKeys = remoteCallNameKeys;
		this.groupingType = groupingType;
	}
}
