/*
 * Keeps per-sid XView configuration in an unbounded Guava loading cache shared through the single
 * INSTANCE. Misses are filled from the DAO one sid at a time. get falls back to a default config
 * when loading fails. update replaces one entry, and reload writes the DAO's full set over
 * whatever is already cached.
 */
package com.aries.view.cache;

import com.aries.view.Logger;
import com.aries.view.dao.file.RealTimeXViewConfigDao;
import com.google.common.cache.CacheBuilder;
import com.google.common.cache.CacheLoader;
import com.google.common.cache.LoadingCache;

import java.util.Map;
import java.util.concurrent.ExecutionException;

public class RealTimeXViewConfigCache {
    public static final RealTimeXViewConfigCache INSTANCE = new RealTimeXViewConfigCache();

    private final RealTimeXViewConfigDao dao = new RealTimeXViewConfigDao();
    private final LoadingCache<Short, RealTimeXViewConfigDao.XViewConfig> cache;

    private RealTimeXViewConfigCache() {
        this.cache = CacheBuilder.newBuilder().build(new CacheLoader<Short, RealTimeXViewConfigDao.XViewConfig>() {
            @Override
            public RealTimeXViewConfigDao.XViewConfig load(Short sid) {
                return dao.get(sid);
            }

            @Override
            public Map<Short, RealTimeXViewConfigDao.XViewConfig> loadAll(Iterable<? extends Short> keys) {
                // Ignores the requested keys and returns the DAO's whole set.
                return dao.getAll();
            }
        });
    }

    private void invalidate(short sid) {
        cache.invalidate(sid);
    }

    private void addToCache(RealTimeXViewConfigDao.XViewConfig xViewConfig) {
        cache.put(xViewConfig.getSid(), xViewConfig);
    }

    public void update(RealTimeXViewConfigDao.XViewConfig xViewConfig) {
        invalidate(xViewConfig.getSid());
        addToCache(xViewConfig);
    }

    public void reload() {
        // cleanUp only runs Guava's pending maintenance and drops no entries, so sids absent from
        // dao.getAll() keep their old cached config after a reload.
        cache.cleanUp();
        cache.putAll(dao.getAll());
    }

    public RealTimeXViewConfigDao.XViewConfig get(Short sid) {
        try {
            return cache.get(sid);
        }
        catch (ExecutionException e) {
            Logger.warn(e);
            // A failed load caches nothing, so the next get for this sid asks the DAO again;
            // meanwhile the caller gets a fresh config built from the sid, 0 and true.
            return new RealTimeXViewConfigDao.XViewConfig(sid, 0, true);
        }
    }

    public Map<Short, RealTimeXViewConfigDao.XViewConfig> getAll() {
        // Returns the cache's live map view: only sids loaded so far appear, and later puts show
        // through without calling getAll again.
        return cache.asMap();
    }
}
