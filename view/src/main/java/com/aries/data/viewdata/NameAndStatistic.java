package com.aries.data.viewdata;

import java.io.Serializable;

public class NameAndStatistic implements Serializable {
	public final String nameOrNull;
	public final Object statistic;

	public NameAndStatistic(String nameOrNull, Object statistic) {
		this.nameOrNull = nameOrNull;
		this.statistic = statistic;
	}
}
