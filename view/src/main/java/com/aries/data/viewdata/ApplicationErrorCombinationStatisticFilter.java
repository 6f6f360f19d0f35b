package com.aries.data.viewdata;

import com.aries.data.def.StatisticGroupingTypeDef;

import java.io.Serializable;

public class ApplicationErrorCombinationStatisticFilter implements Serializable {
	public final short errorType;
	public final StatisticGroupingTypeDef groupingType;

	public ApplicationErrorCombinationStatisticFilter(short errorType, StatisticGroupingTypeDef groupingType) {
		this.errorType = errorType;
		this.groupingType = groupingType;
	}
}
