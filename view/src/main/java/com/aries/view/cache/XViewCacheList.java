/*
 * Holds one non-empty batch of transaction view data together with the collect times of its first
 * and last elements, used as the batch's time range.
 */
package com.aries.view.cache;

import com.aries.data.viewdata.TransactionViewData;

import java.util.List;

public class XViewCacheList {
    private List<TransactionViewData> list;
    private long startTime;
    private long endTime;

    public List<TransactionViewData> getList() {
        return list;
    }

    public long getStartTime() {
        return startTime;
    }

    public long getEndTime() {
        return endTime;
    }

    public XViewCacheList(List<TransactionViewData> list) {
        this.list = list;
        // The list must not be empty, and the range is only meaningful if it is ordered by
        // collectTime.
        this.startTime = list.get(0).collectTime;
        this.endTime = list.get(list.size()-1).collectTime;
    }

    public void clear() {
        list.clear();
        // After clear, getList returns null.
        list = null;
    }
}
