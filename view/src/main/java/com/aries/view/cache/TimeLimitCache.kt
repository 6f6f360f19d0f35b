/*
 * Wraps a Guava cache built with expire-after-write and passes each overridden Cache call straight
 * to it. Any entry is dropped once the given duration has passed since it was last written,
 * whether or not it was read in between.
 */
package com.aries.view.cache

import com.google.common.cache.Cache
import com.google.common.cache.CacheBuilder
import com.google.common.cache.CacheStats
import com.google.common.collect.ImmutableMap
import java.time.Duration
import java.util.concurrent.Callable
import java.util.concurrent.ConcurrentMap

class TimeLimitCache<K, V>(expireAfterWrite: Duration) : Cache<K, V> {

    /**
     * No maximum size is set, so entries leave only through expiry or the invalidate calls.
     * recordStats is not called, so stats() reports zero counters.
     */
    private val cache: Cache<K, V> = CacheBuilder.newBuilder()
        .expireAfterWrite(expireAfterWrite)
        .build<K, V>()

    override fun put(k: K, v: V) {
        cache.put(k, v)
    }

    override fun cleanUp() {
        cache.cleanUp()
    }

    /**
     * A live view of the wrapped cache: expired entries are not visible through it, and writes
     * made through it also reset expiry.
     */
    override fun asMap(): ConcurrentMap<K, V> {
        return cache.asMap()
    }

    override fun getAllPresent(keys: Iterable<*>): ImmutableMap<K, V> {
        return cache.getAllPresent(keys)
    }

    override fun putAll(m: Map<out K, V>) {
        cache.putAll(m)
    }

    override fun stats(): CacheStats {
        return cache.stats()
    }

    override fun invalidate(key: Any) {
        cache.invalidate(key)
    }

    override fun invalidateAll(keys: Iterable<*>) {
        cache.invalidateAll(keys)
    }

    override fun invalidateAll() {
        cache.invalidateAll()
    }

    /**
     * This is approximate and can include expired entries that have not yet been cleaned up.
     */
    override fun size(): Long {
        return cache.size()
    }

    override fun get(key: K, loader: Callable<out V>): V {
        return cache.get(key, loader)
    }

    override fun getIfPresent(key: Any): V? {
        return cache.getIfPresent(key)
    }
}
