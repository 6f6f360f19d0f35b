/*
 * Wraps a fixed-size ThreadPoolExecutor that has a bounded queue. Each executor keeps counts of
 * runs, rejections, queue wait and run time over a sliding 10-second window. execute wraps every
 * task so that it measures the wait, drops tasks that waited past an optional limit, renames the
 * worker thread while the task runs, and records the task in the shared ACTIVE_EXECUTIONS map.
 * Every instance built through create is added to INSTANCES.
 */
package com.aries.view.concurrent;

import aries.util.CollectingAction;
import aries.util.Pair;
import aries.util.TimeLimitedRecentStatisticCollector;

import com.aries.data.ServerTimeLimitedRecentStatisticCollector;
import com.aries.view.Logger;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.Executor;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.RejectedExecutionHandler;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicLong;

public class ManagedExecutor implements Executor{
	public final static ConcurrentLinkedQueue<ManagedExecutor> INSTANCES = new ConcurrentLinkedQueue<ManagedExecutor>();
	public final int poolSize;
	public final String name;
	
	@Deprecated
	public static Executor create(String name, int size, int queueSizeLimit, int priority){
		return create(name, size, queueSizeLimit, priority, 0);
	}
	
	public static ManagedExecutor create(String name, int size, int queueSizeLimit, int priority, int waitTimeLimitOrZero){
		// This handler only logs. The first rejection that comes more than a second after the last
		// log writes a line and resets the counter; rejections in between are only counted. A
		// flood of rejections therefore yields about one log line per second.
		ManagedExecutor instance = new ManagedExecutor(size, queueSizeLimit, name, priority, new RejectedExecutionHandler() {
			volatile long accumulated = 0;
			volatile long lastLogTimeOrZero = 0;
			@Override
			public synchronized void rejectedExecution(Runnable r, ThreadPoolExecutor executor) {
				long now = System.currentTimeMillis();
				if(lastLogTimeOrZero < now - 1000) {
					Logger.info(String.format("Some executions are lost. lostCount=%d, name=%s", accumulated, name));
					accumulated = 0;
					lastLogTimeOrZero = now;
				}else {
					accumulated++;
				}
			}
		}, waitTimeLimitOrZero);
		INSTANCES.add(instance);
		return instance;
	}
	
	public static class Statistic{
		public final int runCount;
		public final int rejectCount;
		public final long waitDurationInNano;
		public final long processDurationInNano;
		
		private Statistic(int runCount, int res, long wait, long process){
			this.runCount = runCount;
			this.rejectCount = res;
			this.waitDurationInNano = wait;
			this.processDurationInNano = process;
		}
	}
	private long waitTimeLimitOrZero;
	/**
	 * Instance field initialisers run before the constructor body, so this collector already
	 * exists when the rejection lambda below uses it. Sums are kept field by field: for example,
	 * samples (1,0,5,7) and (0,1,0,0) give (1,1,5,7). A sample that leaves the 10_000 window is
	 * subtracted again. rejectCount covers both full-queue rejections and tasks that waited too
	 * long.
	 */
	public final TimeLimitedRecentStatisticCollector<Statistic, Statistic, Statistic> statisticFor10Sec = 
			ServerTimeLimitedRecentStatisticCollector
	.create(10_000, new Statistic(0, 0, 0, 0), new CollectingAction<Statistic, Statistic, Statistic>(){
		@Override
		public Statistic getAddedAccumulated(Statistic current, Statistic added) {
			return new Statistic(
					current.runCount + added.runCount,
					current.rejectCount + added.rejectCount,
					current.waitDurationInNano + added.waitDurationInNano,
					current.processDurationInNano + added.processDurationInNano);
		}

		@Override
		public Statistic getRemovedAccumulated(Statistic current, Statistic removed) {
			return new Statistic(
					current.runCount - removed.runCount,
					current.rejectCount - removed.rejectCount,
					current.waitDurationInNano - removed.waitDurationInNano,
					current.processDurationInNano - removed.processDurationInNano);
		}

		@Override
		public Statistic getStatistic(Statistic accumulated, int addedCount) {
			return accumulated;
		}
	});
	
	private final RejectedExecutionHandler rejectedHandler;
	private final ThreadPoolExecutor threadPoolExecutor;
	private final LinkedBlockingQueue<Runnable> queue;
	
	public ManagedExecutor(int size, int queueSizeLimit, String name, int priority, final RejectedExecutionHandler originalRejectionHandler, long waitTimeLimitOrZero){
		this.poolSize = size;
		this.name = name;
		this.waitTimeLimitOrZero = waitTimeLimitOrZero;
		
		// Core and maximum size are both size, so the pool never grows. Once every thread is busy
		// and the queue is full, execute calls the rejection handler.
		queue = new LinkedBlockingQueue<Runnable>(queueSizeLimit);
		// Each rejection is counted in the window before the caller's handler runs.
		rejectedHandler = (r, executor) -> {
			statisticFor10Sec.add(new Statistic(0, 1, 0L, 0L));
			originalRejectionHandler.rejectedExecution(r, executor);
		};
		final ThreadFactory threadFactory = ManagedThreadFactory.createThreadFactory(constructName(name, "Idle"), priority);
		threadPoolExecutor = new ThreadPoolExecutor(size, size, 0, TimeUnit.MILLISECONDS, queue, threadFactory, rejectedHandler);
	}
	
	private final static AtomicLong NEXT_EXECUTION_ID = new AtomicLong();
	
	public final static ConcurrentHashMap<Long, Pair<Runnable, Long>> ACTIVE_EXECUTIONS = new ConcurrentHashMap<Long, Pair<Runnable,Long>>();
	
	@Override
	public void execute(final Runnable runnable) {
		final long requestTime = System.nanoTime();
		threadPoolExecutor.execute(() -> {
			long startTime = System.nanoTime();
			long waitTime = startTime - requestTime;
			
			// The limit is in milliseconds and the wait in nanoseconds, so a limit of 500 becomes
			// 500,000,000 ns; 0 turns the check off. A task that waited too long is not run but
			// passed to the rejection handler.
			if(waitTimeLimitOrZero != 0 && waitTime > waitTimeLimitOrZero * 1000000) {
				rejectedHandler.rejectedExecution(runnable, threadPoolExecutor);
				return;
			}
			Thread thread = Thread.currentThread();
			String oldName = thread.getName();
			// The thread is renamed to show the running task's class and renamed back in finally,
			// even when the task throws.
			thread.setName(constructName(name, "Running:" + runnable.getClass().getName()));
			// ACTIVE_EXECUTIONS is static and shared by all instances, so ids come from one global
			// counter. Each entry pairs the task with its start time in System.nanoTime units.
			long id = NEXT_EXECUTION_ID.getAndIncrement();
			try{
				ACTIVE_EXECUTIONS.put(id, Pair.create(runnable, startTime));
				runnable.run();
			}finally {
				ACTIVE_EXECUTIONS.remove(id);
				thread.setName(oldName);
			}
			long duration = System.nanoTime() - startTime;
			
			this.statisticFor10Sec.add(new Statistic(1, 0, waitTime, duration));
		});
	}
	
	public int getQueueSize() {
		return queue.size();
	}
	
	private static String constructName(String name, String state){
		return ":ME:" + name + ":" + state;
	}
	
	public void shutdownAndAwait(){
		Logger.info("Stopping " + name);
		threadPoolExecutor.shutdown();
		try {
			// Waits up to 10 seconds for queued and running tasks to finish. After that, queued
			// tasks are dropped and running ones interrupted. An interrupt during the wait also
			// forces shutdown and sets the thread's interrupt flag again.
			if(!threadPoolExecutor.awaitTermination(10, TimeUnit.SECONDS)){
				Logger.warn("Executor was abruptly shutdown. " + threadPoolExecutor.shutdownNow().size() + " tasks will not be executed.");
				threadPoolExecutor.shutdownNow();
			}
		} catch (InterruptedException e){
			Logger.warn(e);
			threadPoolExecutor.shutdownNow();
			Thread.currentThread().interrupt();
		}
	}
}
