/*
 * Splits a recent detail heap usage response into two TreeMaps keyed by the response's Long keys
 * and sorted numerically. One holds DetailSunHeapUsageWrapper values built from sunJavaOrNull
 * data, and the other holds DetailDotNetHeapUsageWrapper values built from dotNetOrNull data. An
 * entry carrying both kinds appears in both maps under the same key.
 */
package com.aries.view.wrapper;

import com.aries.data.DetailHeapUsage;
import com.aries.data.viewdata.GetRecentDetailHeapUsageResponse;

import java.util.Map;
import java.util.TreeMap;

public class RecentDetailHeapUsageWrapper {
    private String snapshotId;
    private TreeMap<Long, DetailSunHeapUsageWrapper> sunJavaList;
    private TreeMap<Long, DetailDotNetHeapUsageWrapper> dotNetList;

    public RecentDetailHeapUsageWrapper(GetRecentDetailHeapUsageResponse response) {
        this.snapshotId = response.snapshotId;
        for (Map.Entry<Long, DetailHeapUsage> entryHeap : response.map.entrySet()) {
            DetailHeapUsage heapUsage = entryHeap.getValue();
            // The value's fields are read directly, so a null value in the response map throws
            // NullPointerException.
            if(heapUsage.sunJavaOrNull != null) {
                // Each map is created only when its first entry arrives, so a getter returns null
                // rather than an empty map when no entry had that kind of data.
                if(sunJavaList == null) {
                    sunJavaList = new TreeMap<Long, DetailSunHeapUsageWrapper>();
                }
                sunJavaList.put(entryHeap.getKey(), new DetailSunHeapUsageWrapper(heapUsage.sunJavaOrNull));
            }
            if(heapUsage.dotNetOrNull != null) {
                if(dotNetList == null) {
                    dotNetList = new TreeMap<Long, DetailDotNetHeapUsageWrapper>();
                }
                dotNetList.put(entryHeap.getKey(), new DetailDotNetHeapUsageWrapper(heapUsage.dotNetOrNull));
            }
        }
    }

    public String getSnapshotId() {
        return snapshotId;
    }

    public TreeMap<Long, DetailSunHeapUsageWrapper> getSunJavaList() {
        return sunJavaList;
    }

    public TreeMap<Long, DetailDotNetHeapUsageWrapper> getDotNetList() {
        return dotNetList;
    }
}
