package com.aries.view.cache

/** A cache whose data server requests are already sent: update() waits for the answers and stores them. */
interface AsyncUpdateCache {
    fun update()
}
