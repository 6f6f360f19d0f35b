/*
 * Provides a fixed 30-second timeout, 30000 ms.
 */
package com.aries.view.service.perf

import java.time.Duration

class CommandCallTimeout: DataServerCallTimeoutMillis {
    override fun intValue() = Duration.ofSeconds(30).toMillis().toInt()
}
