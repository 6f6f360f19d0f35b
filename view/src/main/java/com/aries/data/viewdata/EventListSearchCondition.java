package com.aries.data.viewdata;

import java.io.Serializable;
import java.util.List;

public class EventListSearchCondition implements Serializable {
	public final List<Short> errorTypes;
	public final boolean includeMetricEvent;
	public final boolean includeMetricCompareEvent;
	public final List<Byte> eventLevels;
	public final boolean filterByShowAlertFlag;
	public final boolean sendExternalNotificationFlag;
	public final boolean includeOnlyAlive;

	public EventListSearchCondition(List<Short> errorTypes, boolean includeMetricEvent,
			boolean includeMetricCompareEvent, List<Byte> eventLevels, boolean filterByShowAlertFlag,
			boolean sendExternalNotificationFlag, boolean includeOnlyAlive) {
		this.errorTypes = errorTypes;
		this.includeMetricEvent = includeMetricEvent;
		this.includeMetricCompareEvent = includeMetricCompareEvent;
		this.eventLevels = eventLevels;
		this.filterByShowAlertFlag = filterByShowAlertFlag;
		this.sendExternalNotificationFlag = sendExternalNotificationFlag;
		this.includeOnlyAlive = includeOnlyAlive;
	}

	public EventListSearchCondition(List<Short> errorTypes, boolean includeMetricEvent, List<Byte> eventLevels,
			boolean filterByShowAlertFlag, boolean sendExternalNotificationFlag, boolean includeOnlyAlive) {
		this(errorTypes, includeMetricEvent, includeMetricEvent, eventLevels, filterByShowAlertFlag, sendExternalNotificationFlag, includeOnlyAlive);
	}
}
