/*
 * Reshapes a recent GC-time response into a TreeMap from snapshot id, as a string, to a map of
 * memory area name to GC time. The keys are strings, so they sort lexicographically and "10" comes
 * before "9".
 */
package com.aries.view.wrapper;

import com.aries.data.viewdata.GcTimeByMemoryArea;
import com.aries.data.viewdata.GetRecentGcTimeDiffByMemoryAreaResponse;

import java.util.Map;
import java.util.TreeMap;

public class RecentDetailGcTimeUsageWrapper {

    private String snapshotId;
    private TreeMap<String, Map<String, Long>> list;

    public RecentDetailGcTimeUsageWrapper(GetRecentGcTimeDiffByMemoryAreaResponse response) {
        this.snapshotId = response.snapshotId;
        for (Map.Entry<Long, GcTimeByMemoryArea> entryGcTime : response.gcTimeByMemoryArea.entrySet()) {
            // The map is created lazily on the first entry, so an empty response leaves getList
            // returning null. An entry whose value is null is skipped but still triggers creation.
            if (list == null) {
                list = new TreeMap<String, Map<String, Long>>();
            }
            Long snapshotId = entryGcTime.getKey();
            GcTimeByMemoryArea gcTimeUsage = entryGcTime.getValue();
            if (gcTimeUsage != null) {
                list.put(snapshotId.toString(), gcTimeUsage.memoryAreaNameGcTimePair);
            }
        }
    }

    public TreeMap<String, Map<String, Long>> getList() {
        return list;
    }

    public String getSnapshotId() {
        return snapshotId;
    }
}
