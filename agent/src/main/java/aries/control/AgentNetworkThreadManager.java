/*
 * Creates four shared executors once, when the class is first initialized, each naming its threads
 * through AgentThreadFactory with the Product.NAME prefix and a role suffix. Every caller submits
 * to these same static pools.
 */
package aries.control;

import aries.Product;
import aries.base.util.AgentThreadFactory;
import aries.util.ManagedScheduler;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

public class AgentNetworkThreadManager {

    private AgentNetworkThreadManager(){}

	/**
     * 軽い処理の定期実行
     */
	public static final ManagedScheduler SCHEDULER = new ManagedScheduler(Executors.newSingleThreadScheduledExecutor(
    		AgentThreadFactory.createFactory(Product.NAME + "-SchedulerForFastNetworkJob", Thread.MAX_PRIORITY)));

 	/**
	 * Agent制御ネットワーク系処理のためのExecutor
	 */
	public static final Executor NETWORK_IO_PROCESSOR = Executors.newCachedThreadPool(
			AgentThreadFactory.createFactory(Product.NAME + "-NetworkIOProcessor", Thread.MAX_PRIORITY));

	/**
	 * Fixed at three threads, so a fourth concurrent job waits in the queue until one finishes.
	 */
	public static final Executor FAST_TIMER_JOB_PROCESSOR = Executors.newFixedThreadPool(3,
			AgentThreadFactory.createFactory(Product.NAME + "-FastTimerJobProcessor", Thread.MAX_PRIORITY));

	/**
	 * A single thread at normal priority, so jobs run one at a time in submission order.
	 */
	public static final Executor SEQUENTIAL_IO_JOB_PROCESSOR = Executors.newSingleThreadExecutor(
			AgentThreadFactory.createFactory(Product.NAME + "-SequentialIOJobProcessor", Thread.NORM_PRIORITY));

}
