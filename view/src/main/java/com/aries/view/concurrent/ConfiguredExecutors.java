package com.aries.view.concurrent;

import com.aries.view.config.ConfigValue;

import java.util.Timer;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ThreadPoolExecutor;

import org.eclipse.jetty.util.thread.QueuedThreadPool;
import org.eclipse.jetty.util.thread.ThreadPool;
import org.springframework.scheduling.concurrent.CustomizableThreadFactory;

/**
 * Holds the process-wide thread pools and schedulers as static fields, all created together the
 * first time the class is used. Pools built with CustomizableThreadFactory get threads named after
 * the field; the single-thread schedulers use the default thread factory.
 */
public class ConfiguredExecutors {
	/**
	 * A Jetty pool allowing at most 1024 threads.
	 */
	public static final ThreadPool httpsThreadPool = new QueuedThreadPool(1024);
	/**
	 * The size is read from ConfigValue when this class loads. The configuration must therefore be
	 * loaded before any field here is first used, and a later change to the value has no effect.
	 */
	public static final ThreadPoolExecutor dashboardChartDataExecutor			= (ThreadPoolExecutor)Executors.newFixedThreadPool(ConfigValue.dashboard_chart_responese_threadpool_count, new CustomizableThreadFactory("dashboardChartDataExecutor"));
	public static final ThreadPoolExecutor adapterSendDataExecutor				= (ThreadPoolExecutor)Executors.newFixedThreadPool(2, new CustomizableThreadFactory("adapterSendDataExecutor"));
	public static final ScheduledExecutorService selfMonitorExecutor			= Executors.newScheduledThreadPool(3, new CustomizableThreadFactory("selfMonitorExecutor"));
	public static final ScheduledExecutorService targetInfoCacheExecutor		= Executors.newScheduledThreadPool(1, new CustomizableThreadFactory("targetInfoCacheExecutor"));
	public static final ScheduledExecutorService peakDateCalculateExecutor		= Executors.newScheduledThreadPool(1, new CustomizableThreadFactory("peakDateCalculateExecutor"));
	public static final ScheduledExecutorService shutdownAndDBLockCheckScheduler= Executors.newSingleThreadScheduledExecutor();
	public static final ScheduledExecutorService authenticationScheduler		= Executors.newSingleThreadScheduledExecutor();
	public static final ScheduledExecutorService getEventDataScheduler			= Executors.newSingleThreadScheduledExecutor();
	public static final ScheduledExecutorService getSystemEventDataScheduler	= Executors.newSingleThreadScheduledExecutor();
	public static final ScheduledExecutorService systemEventExecutor			= Executors.newScheduledThreadPool(1, new CustomizableThreadFactory("systemEventExecutor"));
	/**
	 * The true flag makes the timer thread a daemon, so it does not keep the JVM alive.
	 */
	public static final Timer systemEventTimer									= new Timer("systemEventTimer", true);
}
