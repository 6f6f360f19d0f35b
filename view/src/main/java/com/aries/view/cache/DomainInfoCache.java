/*
 * Caches DataServer records by sid in a Guava LoadingCache backed by DomainDao. A miss in get
 * loads that one sid through dao.get. loadAll serves Guava's bulk getAll by listing every server
 * instead. reload puts every listed server back into the cache, and update replaces one entry with
 * the object it is given.
 */
package com.aries.view.cache;

import com.aries.view.Logger;
import com.aries.view.dao.file.DomainDao;
import com.aries.view.domain.DataServer;
import com.google.common.cache.CacheBuilder;
import com.google.common.cache.CacheLoader;
import com.google.common.cache.LoadingCache;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutionException;

public class DomainInfoCache {
	public final static DomainInfoCache INSTANCE = new DomainInfoCache();
	private final LoadingCache<Short, DataServer> cache;
	private final DomainDao dao = new DomainDao();

	private DomainInfoCache() {
		this.cache = CacheBuilder.newBuilder().build(new CacheLoader<Short, DataServer>() {
			@Override
			public DataServer load(Short sid) {
				return dao.get(sid);
			}

			@Override
			public Map<Short, DataServer> loadAll(Iterable<? extends Short> keys) {
				Map<Short, DataServer> map = new ConcurrentHashMap<>();
				DataServer[] dataServers = dao.list();
				for (DataServer dataServer : dataServers) {
					map.put(dataServer.getSid(), dataServer);
				}
				return map;
			}
		});
	}

	public void invalidate(short sid) {
		cache.invalidate(sid);
	}

	public void addToCache(DataServer dataServer) {
		cache.put(dataServer.getSid(), dataServer);
	}

	public void update(DataServer dataServer) {
		invalidate(dataServer.getSid());
		addToCache(dataServer);
	}

	/**
	 * cleanUp only performs Guava's pending maintenance and does not empty the cache, so cached
	 * sids that are no longer listed stay cached.
	 */
	public void reload() {
		cache.cleanUp();
		DataServer[] dataServers = dao.list();
		for (DataServer dataServer : dataServers) {
			cache.put(dataServer.getSid(), dataServer);
		}
	}

	/**
	 * On an ExecutionException from loading, the error is logged and null is returned.
	 */
	public DataServer get(Short sid) {
		DataServer res = null;
		try {
			res = cache.get(sid);
		} catch (ExecutionException e) {
			Logger.warn(e);
		}
		return res;
	}

	/**
	 * Returns only the entries cached now and triggers no loading, so a sid appears here only
	 * after get, addToCache or reload has cached it.
	 */
	public DataServer[] getAll() {
		return cache.asMap().values().toArray(new DataServer[0]);
	}
}
