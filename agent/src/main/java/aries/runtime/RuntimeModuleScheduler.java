package aries.runtime;

import aries.nio.Stopper;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

public class RuntimeModuleScheduler {
    private static final ScheduledExecutorService SCHEDULER = Executors.newScheduledThreadPool(1, RuntimeModuleThreadFactory.createFactory("Jennifer-RuntimeModuleScheduler", 5));

    private static void schedule(long milliseconds, final Executor executor, final Runnable runnable) {
        SCHEDULER.schedule(new Runnable() {
            public void run() {
                executor.execute(runnable);
            }
        }, milliseconds, TimeUnit.MILLISECONDS);
    }

    public static void scheduleRepeatedlyWithTimeBreak(final long initialDelayMilliseconds, final long timeBreakMilliseconds, final Executor executor, final Runnable runnable) {
        schedule(initialDelayMilliseconds, executor, new Runnable() {
            public void run() {
                try {
                    runnable.run();
                } finally {
                    schedule(timeBreakMilliseconds, executor, this);
                }
            }
        });
    }

    public static void scheduleRepeatedlyWithLimitedCountAndStopper(
            final long intervalMilliseconds,
            final int limitedCount,
            final Executor executor,
            final Runnable runnable,
            final Stopper stopper) {
        final AtomicInteger runningCount = new AtomicInteger(0);
        schedule(0, executor, new Runnable() {
            public void run() {
                try {
                    runnable.run();
                } finally {
                    if (runningCount.incrementAndGet() < limitedCount) {
                        if (!stopper.isRequested()) {
                            schedule(intervalMilliseconds, executor, this);
                        }
                    }
                }
            }
        });
    }
}
