package com.aries.database;

import aries.util.ManagedScheduler;

import com.aries.view.Logger;

import java.lang.management.ManagementFactory;
import java.lang.management.OperatingSystemMXBean;
import java.util.concurrent.Executor;

/** Watches the open file descriptors of the view server and warns once a minute while 90 % of the limit is used. */
public class ManagedFileOpen {
	static final double WARNING_RATIO = 0.9;

	public static void startMonitoring(ManagedScheduler scheduler, Executor executor) {
		final OperatingSystemMXBean os = ManagementFactory.getOperatingSystemMXBean();
		if (!(os instanceof com.sun.management.UnixOperatingSystemMXBean)) {
			return;
		}
		final com.sun.management.UnixOperatingSystemMXBean unix = (com.sun.management.UnixOperatingSystemMXBean) os;
		scheduler.scheduleFinishJob(60_000, executor, new Runnable() {
			public void run() {
				long open = unix.getOpenFileDescriptorCount();
				long max = unix.getMaxFileDescriptorCount();
				if (max > 0 && open >= max * WARNING_RATIO) {
					Logger.warn(String.format("Too many open files: %d of %d", open, max));
				}
			}
		});
	}
}
