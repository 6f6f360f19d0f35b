/*
 * Repeats a command on a caller-supplied Executor; one shared scheduler thread only does the
 * timing and the hand-off. Each run schedules the next in a finally block. The interval therefore
 * counts from completion, a thrown exception does not end the cycle, and runs never overlap.
 */
package aries.control;

import aries.Product;
import aries.base.util.AgentThreadFactory;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class DelayedExecutor {
	private static final ScheduledExecutorService scheduler = Executors.newScheduledThreadPool(1, AgentThreadFactory.createFactory(Product.NAME + "-ControlModuleScheduler", 5));

	private DelayedExecutor() {
		super();
	}

	private static void executeAfterDelay(long delay, final Executor executor, final Runnable command) {
		scheduler.schedule(new Runnable() {

			public void run() {
				executor.execute(command);
			}

		}, delay, TimeUnit.MILLISECONDS);
	}
	
	public static void scheduleRepeating(long delay, long interval, final Executor executor, final Runnable command) {
		executeAfterDelay(delay, executor, new Runnable() {
			public void run() {
				try {
					command.run();
				} finally {
					executeAfterDelay(interval, executor, this);
				}
			}
		});
	}
}
