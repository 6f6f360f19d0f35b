/*
 * Declares two lookups of recent detailed heap usage for one instance on the data server chosen by
 * sid, one returning the older response type and one the V2 type, with the same parameters.
 */
package com.aries.view.service.perf;

import com.aries.data.viewdata.GetRecentDetailHeapUsageResponse;
import com.aries.data.viewdata.RecentDetailHeapUsageResponseV2;
import com.aries.view.core.nio.DataServerException;

public interface HeapDetailService {
    public GetRecentDetailHeapUsageResponse getRecentDetailSunHeapUsage(short sid, int instanceOid, String previousSnapshotIdOrEmpty, DataServerCallTimeoutMillis timeoutMillis) throws DataServerException;

    public RecentDetailHeapUsageResponseV2 getRecentDetailHeapUsageV2(short sid, int instanceOid, String previousSnapshotIdOrEmpty, DataServerCallTimeoutMillis timeoutMillis) throws DataServerException;
}
