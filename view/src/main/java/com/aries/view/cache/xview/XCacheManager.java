package com.aries.view.cache.xview;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * Both maps are static, so every instance, and the class itself through getCache, shares one cache
 * per sid.
 */
public class XCacheManager {

    /**
     * <sid, cache queue>
     */
    private static final Map<Short, XCacheQueue> cache = new HashMap<Short, XCacheQueue>();
    /**
     * <sid, status of cache>
     */
    private static final Map<Short, Boolean> cacheStatus = new HashMap<Short, Boolean>();
    /**
     * Singleton instance
     */
    private static XCacheManager instance;

    /**
     * Private constructor
     */
    private XCacheManager() {
    }

    /**
     * Return the singleton instance of XCacheManager
     */
    public static XCacheManager create() {
        // Locking on the class makes sure concurrent first callers still get a single instance.
        synchronized (XCacheManager.class) {
            if (instance == null) {
                instance = new XCacheManager();
            }
            return instance;
        }
    }

    /**
     * Returns the live map, not a copy, so callers' changes affect the cache.
     */
    public static Map<Short, XCacheQueue> getCache() {
        return cache;
    }

    public XCacheQueue get(short sid) {
        return cache.get(sid);
    }

    /**
     * Add sid data cache
     *
     * @param sid sid
     */
    public void init(short sid) {
        // Calling this again for an existing sid replaces its queue and drops the data cached so
        // far.
        cache.put(sid, new XCacheQueue());
    }

    /**
     * Total x view count in cache; sid 0 sums over all sids
     */
    public long getCount(short sid) {
        // For any other sid, init must have run first, because get returns null for a sid that has
        // no queue.
        if (sid == 0) {
            Set<Short> keys = cache.keySet();
            long total = 0L;
            for (short keyId : keys) {
                total += get(keyId).getTotalXCount();
            }
            return total;
        } else {
            return get(sid).getTotalXCount();
        }
    }

    /**
     * Remove sid cache
     *
     * @param sid sid
     */
    public void remove(short sid) {
        cache.remove(sid);
        cacheStatus.remove(sid);
    }

    /**
     * set cache status
     *
     * @param sid sid
     * @param b      result
     */
    public void setCacheStatus(short sid, boolean b) {
        cacheStatus.put(sid, b);
    }

    /**
     * get cache status
     *
     * @param sid sid
     * @return cache result
     */
    public boolean isCached(short sid) {
        // Checking the key first keeps an absent sid from unboxing a null; unknown sids read as
        // not cached.
        if (cacheStatus.containsKey(sid)) {
            return cacheStatus.get(sid);
        }
        return false;
    }
}
