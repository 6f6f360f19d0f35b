package com.aries.data.db;

import com.aries.data.util.Deserializer;
import com.aries.data.util.Serializer;

import java.util.concurrent.ConcurrentHashMap;

/** Keeps the values read or written once in memory; writes go through to the store. */
public class FastReadableKeyValueDB {
	private static final Object ABSENT = new Object();

	private final KeyValueDBUsingPropertyDB db;
	private final ConcurrentHashMap<String, Object> cache = new ConcurrentHashMap<String, Object>();

	public FastReadableKeyValueDB(KeyValueDBUsingPropertyDB db) {
		this.db = db;
	}

	public synchronized <T> void set(String key, T value, Serializer<T> serializer) {
		db.set(key, serializer.serialize(value));
		cache.put(key, value);
	}

	@SuppressWarnings("unchecked")
	public <T> T get(String key, T defaultValue, Deserializer<T> deserializer) {
		Object v = cache.get(key);
		if (v == null) {
			synchronized (this) {
				byte[] bytes = db.get(key);
				v = bytes == null ? ABSENT : deserializer.deserialize(bytes);
				cache.put(key, v);
			}
		}
		return v == ABSENT ? defaultValue : (T) v;
	}
}
