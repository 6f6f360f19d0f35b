package aries.base.util;

import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Daemon threads of the agent: the first is named name, the next ones name-2, name-3 ...
 */
public class AgentThreadFactory implements ThreadFactory {
    private final String name;
    private final int priority;
    private final AtomicInteger count = new AtomicInteger();

    private AgentThreadFactory(String name, int priority) {
        this.name = name;
        this.priority = priority;
    }

    public static ThreadFactory createFactory(String name, int priority) {
        return new AgentThreadFactory(name, priority);
    }

    public Thread newThread(Runnable r) {
        int n = count.incrementAndGet();
        Thread thread = new Thread(r, n == 1 ? name : name + "-" + n);
        thread.setDaemon(true);
        thread.setPriority(Math.max(Thread.MIN_PRIORITY, Math.min(Thread.MAX_PRIORITY, priority)));
        return thread;
    }
}
