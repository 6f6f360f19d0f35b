/*
 * Process-wide registry of logged-in users keyed by id, where every access locks the map.
 */
package com.aries.view.listener

import com.aries.view.domain.LoginUser

object LoginUserStore {
    /**
     * LinkedHashMap keeps insertion order, so all lists users in the order their ids were first
     * put.
     */
    private val map: MutableMap<String, LoginUser?> = LinkedHashMap()

    fun put(id: String, value: LoginUser?) {
        synchronized(map) { map.put(id, value) }
    }

    fun remove(id: String): LoginUser? {
        synchronized(map) { return map.remove(id) }
    }

    /**
     * Copies the values into a list while locked, so callers can iterate without the lock.
     */
    val all: Collection<LoginUser?>
        get() = synchronized(map) { map.values.toList() }
}
