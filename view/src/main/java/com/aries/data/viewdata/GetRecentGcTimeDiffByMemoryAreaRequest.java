package com.aries.data.viewdata;

import java.io.Serializable;

public class GetRecentGcTimeDiffByMemoryAreaRequest implements Serializable {
	public final int instanceOid;
	public final String previousSnapshotIdOrEmpty;

	public GetRecentGcTimeDiffByMemoryAreaRequest(int instanceOid, String previousSnapshotIdOrEmpty) {
		this.instanceOid = instanceOid;
		this.previousSnapshotIdOrEmpty = previousSnapshotIdOrEmpty;
	}
}
