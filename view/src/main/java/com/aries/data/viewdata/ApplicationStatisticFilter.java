package com.aries.data.viewdata;

import com.aries.data.def.StatisticGroupingTypeDef;

import java.io.Serializable;
import java.util.List;

public class ApplicationStatisticFilter implements Serializable {
	public final List<Integer> applicationNameKeys;
	public final StatisticGroupingTypeDef groupingType;

	public ApplicationStatisticFilter(List<Integer> applicationNameKeys, StatisticGroupingTypeDef groupingType) {
		this.applicationNameKeys = applicationNameKeys;
		this.groupingType = groupingType;
	}
}
