/*
 * Keeps a bounded FIFO queue of TraceInfoSocket entries. add appends and drops the oldest entry as
 * the queue nears capacity. A task scheduled when the class initializes removes entries whose
 * socket has been collected, every 30 seconds after an initial 30-second delay.
 */
package aries.base.vm;

import aries.base.log.Logger;
import aries.base.util.BaseModuleExecutors;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

public class SocketTrace {

    private final static LinkedBlockingQueue<TraceInfoSocket> LINKED_BLOCKING_QUEUE = new LinkedBlockingQueue<TraceInfoSocket>(
            6000);

    static {
        try {
            BaseModuleExecutors.BUCKET_CLEAR_PROCESSOR.scheduleWithFixedDelay(new Runnable() {
                @Override
                public void run() {
                    SocketTrace.clear();
                }
            }, 30, 30, TimeUnit.SECONDS);
        } catch (final Exception e) {
            Logger.info("I001", e);
        }
    }

    private SocketTrace() {
    }

    public static LinkedBlockingQueue<TraceInfoSocket> getLinkedBlockingQueue() {
        return LINKED_BLOCKING_QUEUE;
    }

    public static void add(final Object socket) {
        try {
            // The capacity is 6000. Once 5000 entries are held, remaining capacity is 1000, so the
            // head is removed before each add and the size stays at 5000.
            if (LINKED_BLOCKING_QUEUE.remainingCapacity() <= 1000) {
                LINKED_BLOCKING_QUEUE.remove();
            }

            LINKED_BLOCKING_QUEUE.add(new TraceInfoSocket(socket));
        } catch (final Exception e) {
            Logger.debug("I001", e);
        }
    }

    private static void clear() {
        try {
            traToClear();
        } catch (final Exception e) {
            Logger.debug("I001", e);
        }
    }

    private static void traToClear() {
        // The queue's iterator is weakly consistent, so removing entries during this loop does not
        // throw ConcurrentModificationException.
        for (TraceInfoSocket entry : LINKED_BLOCKING_QUEUE) {
            if (entry.isAlive() == false) {
                LINKED_BLOCKING_QUEUE.remove(entry);
            }
        }
    }

}
