package aries.util;

import java.util.concurrent.Executor;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * Keeps the timing on one scheduler thread and runs every job on the executor it is given.
 */
public class ManagedScheduler {
	private final ScheduledExecutorService scheduler;

	public ManagedScheduler(ScheduledExecutorService scheduler) {
		this.scheduler = scheduler;
	}

	public void schedule(long delayMillis, final Executor executor, final Runnable job) {
		scheduler.schedule(new Runnable() {
			public void run() {
				executor.execute(job);
			}
		}, delayMillis, TimeUnit.MILLISECONDS);
	}

	/**
	 * Runs the job after initialDelay, then again timeBreak after each run has finished, forever.
	 */
	public void scheduleInfiniteRepeatedJobWithTimeBreak(long initialDelayMillis, final long timeBreakMillis,
			final Executor executor, final Runnable job) {
		schedule(initialDelayMillis, executor, new Runnable() {
			public void run() {
				try {
					job.run();
				} finally {
					schedule(timeBreakMillis, executor, this);
				}
			}
		});
	}

	/**
	 * Runs the job every timeBreak, each time timeBreak after the previous run has finished.
	 */
	public void scheduleFinishJob(long timeBreakMillis, Executor executor, Runnable job) {
		scheduleInfiniteRepeatedJobWithTimeBreak(timeBreakMillis, timeBreakMillis, executor, job);
	}

	public void scheduleRepeatedlyWithPeriod(long initialDelayMillis, long periodMillis,
			final Executor executor, final Runnable job) {
		scheduler.scheduleAtFixedRate(new Runnable() {
			public void run() {
				executor.execute(job);
			}
		}, initialDelayMillis, periodMillis, TimeUnit.MILLISECONDS);
	}
}
