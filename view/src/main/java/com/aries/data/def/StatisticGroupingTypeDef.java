package com.aries.data.def;

/** How the data server groups statistics: by a name (text key), by error type, or by time. */
public enum StatisticGroupingTypeDef {
	ALL(false), APPLICATION_NAME(false), REMOTE_CALL_NAME(false), ERROR_TYPE(false), MINUTE(true), HOUR(true), DAY(true);

	private final boolean timeType;

	StatisticGroupingTypeDef(boolean timeType) {
		this.timeType = timeType;
	}

	public boolean isTimeType() {
		return timeType;
	}
}
