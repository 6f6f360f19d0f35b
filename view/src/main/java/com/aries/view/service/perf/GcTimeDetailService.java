/*
 * Declares a lookup of recent GC time differences by memory area for one server id, returning the
 * response directly rather than a future.
 */
package com.aries.view.service.perf;

import com.aries.data.viewdata.GetRecentGcTimeDiffByMemoryAreaResponse;
import com.aries.view.core.nio.DataServerException;

public interface GcTimeDetailService {
    GetRecentGcTimeDiffByMemoryAreaResponse getGcTimeDetailByMemoryArea(
            short sid,
            int chartRecordCount,
            String defaultBuildCmd,
            DataServerCallTimeoutMillis timeout
    ) throws DataServerException;
}
