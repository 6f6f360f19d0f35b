package com.aries.data.viewdata;

import java.io.Serializable;

public class DailyObjectStatisticKey implements Serializable {
	public final OTypeOidPairViewData oTypeOidPair;
	public final String date;
	public final short metricId;

	public DailyObjectStatisticKey(OTypeOidPairViewData oTypeOidPair, String date, short metricId) {
		this.oTypeOidPair = oTypeOidPair;
		this.date = date;
		this.metricId = metricId;
	}
}
