/*
 * Runs a housekeeping loop on whichever thread executes it. Each cycle collects and sends monitor
 * data, calls BucketManager.gc, calls ModuleManager.trigger, then sleeps 1000 ms. The loop ends
 * only on interrupt.
 */
package aries.control;

import aries.base.ErrorRaiser;
import aries.base.ModuleManager;
import aries.base.log.Logger;
import aries.base.vm.BucketManager;
import aries.control.monitor.MonitorManager;

public class MaintenanceWorker implements Runnable {
	private static final MaintenanceWorker instance = new MaintenanceWorker();
	private static final long interval = 1000L;

	private MaintenanceWorker() {
		super();
	}

	public static MaintenanceWorker getInstance() {
		return instance;
	}

	public void run() {
		Logger.info("I010", Thread.currentThread().getName() + " start");
		while (!Thread.currentThread().isInterrupted()) {
			runMaintenanceCycle();
		}
		Logger.info("I010", Thread.currentThread().getName() + " stop");
	}

	private void runMaintenanceCycle() {
		try {
			MonitorManager.getInstance().collectAndSend();
			BucketManager.gc();
			ModuleManager.trigger();
			Thread.sleep(interval);
		} catch (final InterruptedException e) {
			Logger.debug("I010", Thread.currentThread().getName() + " "
					+ e.getMessage());
			Thread.currentThread().interrupt();
		} catch (final Throwable e) {
			ErrorRaiser.raise(Thread.currentThread(), e, true);
		}
	}
}
