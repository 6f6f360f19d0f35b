/*
 * Counts sent events and sent XView items in public counters that other code increments. Once a
 * minute it copies each count into a snapshot and resets the counter to zero.
 */
package com.aries.view.selfmonitor;

import com.aries.view.concurrent.ConfiguredExecutors;

import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

public class AdapterMonitor {

    public static AtomicInteger sendEventCount = new AtomicInteger();
    public static AtomicInteger sendXViewCount = new AtomicInteger();

    /* --- 1min --- */
    private volatile static int last1minSendEventCount;
    private volatile static int last1minSendedXViewCount;

    public static void startMonitoring() {
        // Runs first at once, then every 60 seconds, so the getters return the counts of the last
        // completed interval.
        ConfiguredExecutors.selfMonitorExecutor.scheduleAtFixedRate(() -> {
            last1minSendEventCount = sendEventCount.intValue();
            last1minSendedXViewCount = sendXViewCount.intValue();

            sendEventCount.set(0);
            sendXViewCount.set(0);
        }, 0, 60, TimeUnit.SECONDS);
    }

    static int getLast1minSendEventCount() {
        return last1minSendEventCount;
    }

    static int getLast1minSendedXViewCount() {
        return last1minSendedXViewCount;
    }

}
