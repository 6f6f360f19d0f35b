package com.aries.data.viewdata;

import java.io.Serializable;

public class GetRecentDetailHeapUsageRequest implements Serializable {
	public final int instanceOid;
	public final String previousSnapshotIdOrEmpty;

	public GetRecentDetailHeapUsageRequest(int instanceOid, String previousSnapshotIdOrEmpty) {
		this.instanceOid = instanceOid;
		this.previousSnapshotIdOrEmpty = previousSnapshotIdOrEmpty;
	}
}
