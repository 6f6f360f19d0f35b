package com.aries.data.command.service;

import com.aries.data.def.StatisticGroupingTypeDef;
import com.aries.data.viewdata.ApplicationStatisticFilter;
import com.aries.data.viewdata.ApplicationToRemoteCallStatisticFilter;
import com.aries.data.viewdata.RemoteCallStatisticFilter;

import java.io.Serializable;

/** A statistic filter (application, SQL, external call or their combination) with the grouping to apply. */
public class GroupingServiceStatisticFilter implements Serializable {
	private static final long serialVersionUID = 1L;

	public final Serializable filter;
	private final StatisticGroupingTypeDef groupingType;

	public GroupingServiceStatisticFilter(Serializable filter) {
		this(filter, groupingTypeOf(filter));
	}

	public GroupingServiceStatisticFilter(Serializable filter, StatisticGroupingTypeDef groupingType) {
		this.filter = filter;
		this.groupingType = groupingType;
	}

	public StatisticGroupingTypeDef groupingType() {
		return groupingType;
	}

	private static StatisticGroupingTypeDef groupingTypeOf(Serializable filter) {
		if (filter instanceof ApplicationStatisticFilter) {
			return ((ApplicationStatisticFilter) filter).groupingType;
		}
		if (filter instanceof RemoteCallStatisticFilter) {
			return ((RemoteCallStatisticFilter) filter).groupingType;
		}
		if (filter instanceof ApplicationToRemoteCallStatisticFilter) {
			return ((ApplicationToRemoteCallStatisticFilter) filter).groupingType;
		}
		throw new IllegalArgumentException("no grouping type in " + filter);
	}
}
