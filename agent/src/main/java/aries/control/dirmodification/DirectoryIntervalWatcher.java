/*
 * Watches the configured directory check interval and restarts the directory scan when the
 * interval changes. run reads the interval once, then every 3000 ms on the start-stop executor
 * compares it with the current config value. On a difference it replaces the scan executor and
 * resubmits DirectoryModificationProcessor.INSTANCE, whose run schedules its repeating scan with
 * the new interval.
 */
package aries.control.dirmodification;

import aries.Product;
import aries.base.config.ConfigCache;
import aries.base.log.Logger;
import aries.base.util.AgentThreadFactory;
import aries.control.DelayedExecutor;
import aries.control.ProcessorExecutors;

import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicLong;

public class DirectoryIntervalWatcher implements Runnable {
	public static final DirectoryIntervalWatcher INSTANCE = new DirectoryIntervalWatcher();

	public void run() {
		// Kept in an AtomicLong so the anonymous watcher can both read and update it across
		// repeated runs.
		final AtomicLong checkInterval = new AtomicLong(ConfigCache.getLong("resource_modification_directory_check_interval"));
		Runnable watcher = new Runnable() {

            public void run() {
                long newInterval = ConfigCache.getLong("resource_modification_directory_check_interval");
			    if (checkInterval.get() != newInterval) {
			        restartExecutor();
				    // The new value is stored only after the restart, so the next tick compares
				    // against the interval now in use.
				    checkInterval.set(newInterval);
                    Logger.info("restart DirectoryModificationProcessor caused by check interval modification.");
			    }
            }
			
			private void restartExecutor() {
			    // shutdownNow stops the repeating scan scheduled at the old interval; without it
			    // the old and new schedules would both run.
			    ProcessorExecutors.directoryModificationExecutor.shutdownNow();
			    ProcessorExecutors.directoryModificationExecutor = Executors.newSingleThreadScheduledExecutor(AgentThreadFactory.createFactory(Product.NAME + "-DirectoryModificationProcessor", 5));
			    ProcessorExecutors.directoryModificationExecutor.execute(DirectoryModificationProcessor.INSTANCE);
			}
			
		};
		DelayedExecutor.scheduleRepeating(0, 3000L, ProcessorExecutors.startStopperExecutor, watcher);
	}

}
