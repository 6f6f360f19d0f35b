package com.aries.data.viewdata;

import java.io.Serializable;

public class GetRawRealtimeDataRequest implements Serializable {
	public final TimeRangeViewData timeRange;
	public final OTypeOidPairViewData oTypeOidPair;
	public final short metricId;

	public GetRawRealtimeDataRequest(TimeRangeViewData timeRange, OTypeOidPairViewData oTypeOidPair, short metricId) {
		this.timeRange = timeRange;
		this.oTypeOidPair = oTypeOidPair;
		this.metricId = metricId;
	}
}
