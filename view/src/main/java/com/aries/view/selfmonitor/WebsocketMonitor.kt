/*
 * Keeps websocket traffic figures for each of four fixed websocket types. Each resource has live
 * atomic counters, plus two bounded queues that hold the last ten one-second byte totals. After
 * startMonitoring, a job runs every second. It copies each byte counter into its queue and then
 * zeroes the counter, so each queued value covers about one second of traffic. AVERAGE_ACTION
 * keeps a running sum by adding new samples and subtracting dropped ones, and turns that sum into
 * an average.
 */
package com.aries.view.selfmonitor

import aries.util.CollectingAction
import com.aries.view.concurrent.ConfiguredExecutors
import com.aries.view.websocket.WebsocketType
import com.google.common.collect.EvictingQueue
import java.util.Queue
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicInteger
import java.util.concurrent.atomic.AtomicLong

object WebsocketMonitor {
    /**
     * The number of one-second samples kept, which sets the averaging window to ten seconds.
     */
    const val statisticSecond = 10

    /**
     * Lookup by any type not listed here returns null.
     */
    val resourceByType = mapOf(
        WebsocketType.REALTIME to WebsocketResource(),
        WebsocketType.BIGDATA to WebsocketResource(),
        WebsocketType.TOPOLOGY to WebsocketResource(),
        WebsocketType.PUSH to WebsocketResource()
    )

    fun startMonitoring() {
        // Every second, move the byte counters into the rolling windows and reset them
        ConfiguredExecutors.selfMonitorExecutor.scheduleAtFixedRate(
            {
                for (r in resourceByType.values) {
                    r.outbound.add(r.outBoundBytes.toLong())
                    r.inbound.add(r.inBoundBytes.toLong())
                    r.outBoundBytes.set(0)
                    r.inBoundBytes.set(0)
                }
            }, 1, 1, TimeUnit.SECONDS
        )
    }

    class WebsocketResource {
        val wsCount = AtomicInteger()
        val outBoundBytes = AtomicLong()
        val inBoundBytes = AtomicLong()
        /**
         * When full, EvictingQueue drops its oldest entry on each add, so it never holds more than
         * ten values.
         */
        val outbound: Queue<Long> = EvictingQueue.create(statisticSecond)
        val inbound: Queue<Long> = EvictingQueue.create(statisticSecond)
    }

    private val AVERAGE_ACTION =
        object : CollectingAction<Long, Long, Long> {
            override fun getAddedAccumulated(current: Long?, addedData: Long?): Long {
                // Null input throws here because of the non-null assertions.
                return (current!! + addedData!!)
            }

            override fun getRemovedAccumulated(current: Long?, removedData: Long?): Long {
                return (current!! - removedData!!)
            }

            override fun getStatistic(accumulated: Long?, count: Int): Long {
                // An empty window gives 0 instead of dividing by zero. Otherwise integer division
                // truncates, so a sum of 5005 over 10 samples gives 500.
                return if (count == 0) 0L else (accumulated!! / count)
            }
        }
}
