package com.aries.data.viewdata;

import java.io.Serializable;
import java.util.List;

public class GetAliveEventsOnCacheSearchCondition implements Serializable {
	public final List<OTypeOidPairViewData> ariesObjects;
	public final int countLimit;

	public GetAliveEventsOnCacheSearchCondition(List<OTypeOidPairViewData> ariesObjects, int countLimit) {
		this.ariesObjects = ariesObjects;
		this.countLimit = countLimit;
	}
}
