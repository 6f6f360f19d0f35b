package com.aries.view.cache.xview;

import com.aries.view.cache.XViewCacheList;

import java.util.Iterator;

/**
 * Lists are kept in two queues: at most MAX_CURRENT_COUNT recent lists in current, and older ones
 * moved to old.
 */
public class XCacheQueue {

    private LinkedBlockingQueue2<XViewCacheList> oldCache;
    private LinkedBlockingQueue2<XViewCacheList> currentCache;
    private static final int MAX_CURRENT_COUNT = 50;
    private long oldCacheLastEndTime; // a cache list's last end time
    private long currentCacheLastEndTime; // a cache list's last end time
    private long lastSearchedTimeOnDataserver;
    private long lastSearchedTimeOnViewserver;

    public XCacheQueue() {
        oldCache = new LinkedBlockingQueue2<>();
        currentCache = new LinkedBlockingQueue2<>();
    }

    public void setLastSearchedTimeOnDataserver(long lastSearchedTimeOnDataserver) {
        this.lastSearchedTimeOnDataserver = lastSearchedTimeOnDataserver;
    }

    /**
     * last searched time on data server
     */
    public long getLastSearchedTimeOnDataserver() {
        return lastSearchedTimeOnDataserver;
    }

    /**
     * last searched time on view server
     */
    public long getLastSearchedTimeOnViewserver() {
        return lastSearchedTimeOnViewserver;
    }

    public void setLastSearchedTimeOnViewserver(long lastSearchedTimeOnViewserver) {
        this.lastSearchedTimeOnViewserver = lastSearchedTimeOnViewserver;
    }
    /**
     * last end time in current queue
     */
    public long getCurrentCacheLastEndTime() {
        return currentCacheLastEndTime;
    }

    /**
     * x view count in old cache
     */
    private long getOldXTotalCount() {
        // Each list counts by its element count, so three lists of 10 give 30.
        int total = 0;
        for (XViewCacheList x : oldCache) {
            total += x.getList().size();
        }
        return total;
    }

    /**
     * x view count in current cache
     */
    private long getCurrentXTotalCount() {
        long total = 0L;
        for (XViewCacheList x : currentCache) {
            total += x.getList().size();
        }
        return total;
    }

    /**
     * Total x view count in cache
     */
    public long getTotalXCount() {
        return getOldXTotalCount() + getCurrentXTotalCount();
    }

    /**
     * Number of cache lists in old cache
     */
    private int getOldCount() {
        return oldCache.size();
    }

    /**
     * Number of cache lists in current cache
     */
    private int getCurrentCount() {
        return currentCache.size();
    }

    /**
     * Search Old Cache
     */
    public LinkedBlockingQueue2<XViewCacheList> searchOld(long time) {
        // A value of 0 means nothing has moved to old yet. Otherwise, every old list ends before
        // time, and null tells the caller to skip old.
        if (oldCacheLastEndTime > 0 && oldCacheLastEndTime < time){
            return null;
        }
        return oldCache;
    }

    /**
     * Search Current Cache
     */
    public LinkedBlockingQueue2<XViewCacheList> searchCurrent(long time) {
        // The time argument is ignored; the whole current queue is always returned.
        return currentCache;
    }

    /**
     * Push to current cache list
     *
     * @param item
     */
    public void add(XViewCacheList item) {
        currentCache.add(item);
        currentCacheLastEndTime = item.getEndTime();
        /**
         * current cache data > MAX_CURRENT_COUNT, poll one item from current cache queue into old cache queue
         */
        if (getCurrentCount() > MAX_CURRENT_COUNT) {
            XViewCacheList list = currentCache.remove();
            oldCache.add(list);

            oldCacheLastEndTime = list.getEndTime();
        }
    }

    public int size() {
        return getOldCount() + getCurrentCount();
    }

    /**
     * This stops at the first list ending at or after dist. Lists are therefore expected in
     * ascending end-time order, and any earlier-ending list behind that one is kept.
     */
    public void remove(LinkedBlockingQueue2<XViewCacheList> queue, long dist) {
        Iterator<XViewCacheList> xViewCacheListIterator = queue.iterator();
        while (xViewCacheListIterator.hasNext()) {
            XViewCacheList cacheList = xViewCacheListIterator.next();
            if (cacheList.getEndTime() >= dist) {
                break;
            }
            // The list is cleared before removal, so anyone still holding it sees it empty.
            cacheList.clear();
            xViewCacheListIterator.remove();
        }
    }

    /**
     * Remove invalid cache
     *
     * @param dist
     */
    public void rangeValid(long dist) {
        // Both queues are trimmed so that no list ending before dist remains.
        remove(oldCache, dist);
        remove(currentCache, dist);
    }

}
