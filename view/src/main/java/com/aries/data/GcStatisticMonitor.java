package com.aries.data;

import aries.util.CollectingAction;
import aries.util.ManagedScheduler;
import aries.util.TimeLimitedRecentStatisticCollector;

import java.lang.management.GarbageCollectorMXBean;
import java.lang.management.ManagementFactory;
import java.util.concurrent.Executor;

/** Samples the collectors of the JVM every second and keeps the garbage collections of the last minute. */
public class GcStatisticMonitor {

	public static final TimeLimitedRecentStatisticCollector<GcStatistic, GcStatistic, GcStatistic> PER_MINUTE_COLLECTOR =
			ServerTimeLimitedRecentStatisticCollector.create(60_000L, new GcStatistic(0, 0),
					new CollectingAction<GcStatistic, GcStatistic, GcStatistic>() {
						public GcStatistic getAddedAccumulated(GcStatistic current, GcStatistic added) {
							return new GcStatistic(current.count + added.count, current.time + added.time);
						}

						public GcStatistic getRemovedAccumulated(GcStatistic current, GcStatistic removed) {
							return new GcStatistic(current.count - removed.count, current.time - removed.time);
						}

						public GcStatistic getStatistic(GcStatistic accumulated, int count) {
							return accumulated;
						}
					});

	private static GcStatistic last = total();

	static GcStatistic total() {
		long count = 0;
		long time = 0;
		for (GarbageCollectorMXBean gc : ManagementFactory.getGarbageCollectorMXBeans()) {
			count += Math.max(0, gc.getCollectionCount());
			time += Math.max(0, gc.getCollectionTime());
		}
		return new GcStatistic(count, time);
	}

	public static void startTimer(ManagedScheduler scheduler, Executor executor) {
		scheduler.scheduleFinishJob(1_000, executor, new Runnable() {
			public void run() {
				GcStatistic now = total();
				PER_MINUTE_COLLECTOR.add(new GcStatistic(now.count - last.count, now.time - last.time));
				last = now;
			}
		});
	}
}
