package com.aries.view.websocket

import com.google.common.cache.Cache
import com.google.common.cache.CacheBuilder
import java.time.Duration

/**
 * Anti-process-twice synchronized cache.
 *  - This is a thread block class
 */
class OnDemandCache<T>(duration: Long) {
    interface Factory<T> {
        /** Creates an instance on demand  */
        @Throws(Exception::class)
        fun get(): T
    }

    class Wrapper<T>(var value: T? = null)

    private val wrappers: Cache<Any, Wrapper<T>> =
        CacheBuilder.newBuilder()
            .expireAfterWrite(Duration.ofMillis(duration))
            .build()

    /**
     * Retrieve instance from cache or create one
     * @param key Key to find instance
     * @param factory Factory to create instance
     * @throws Exception If the factory threw an exception
     */
    fun retain(key: Any, factory: Factory<T>): T {
        /**
         * The shared lock covers only finding or inserting the wrapper, so a slow factory on one
         * key does not block other keys.
         */
        val w: Wrapper<T> = synchronized(wrappers) {
            wrappers.get(key) { Wrapper() }
        }
        /**
         * Per-key lock: a second caller waits here until the first has filled the value.
         */
        return synchronized(w) {
            // A null value means the factory has not run yet or it threw, so it is called again.
            if (w.value == null) {
                w.value = factory.get()
                w.value!!
            } else {
                w.value!!
            }
        }
    }
}
