package aries.util;

import java.util.concurrent.Executor;

/**
 * A monotonic millisecond clock (from its creation) that is cheap to read: a job on the given
 * executor refreshes it every TICK milliseconds.
 */
public class ElapsedTimeCalculator {
	private static final long TICK = 10;

	private final long baseNanos = System.nanoTime();
	private volatile long elapsedMillis = 0;

	public ElapsedTimeCalculator(ManagedScheduler scheduler, Executor executor) {
		scheduler.scheduleRepeatedlyWithPeriod(TICK, TICK, executor, new Runnable() {
			public void run() {
				elapsedMillis = (System.nanoTime() - baseNanos) / 1000000L;
			}
		});
	}

	public long getElapsedTime() {
		return elapsedMillis;
	}

	public Mark getCurrentMark() {
		return new Mark(this, elapsedMillis);
	}
}
