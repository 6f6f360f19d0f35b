/*
 * Polls enable_auto_profile on a repeating task and starts or stops the sampling pipeline to match
 * it. The running flag records whether workers are active. When the flag is on and nothing is
 * running, fresh single-thread executors are assigned to the chooser and the sampler before their
 * run methods schedule work on them. When the flag is off and workers are running, both are shut
 * down and running is cleared.
 */
package aries.runtime.recorder.method.autoprofiler;

import aries.base.config.ConfigCache;
import aries.base.log.Logger;
import aries.runtime.RuntimeModuleExecutors;
import aries.runtime.RuntimeModuleScheduler;
import aries.runtime.RuntimeModuleThreadFactory;

import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;

public class AutoMethodProfilerStartStopper implements Runnable {

	public static final AutoMethodProfilerStartStopper INSTANCE = new AutoMethodProfilerStartStopper();
	
	final AtomicBoolean running = new AtomicBoolean(false);

	@Override
	public void run() {
		Logger.info("I031", Thread.currentThread().getName() + " start");
		RuntimeModuleScheduler.scheduleRepeatedlyWithTimeBreak(3000L, 1000L, 
				RuntimeModuleExecutors.AUTO_METHOD_PROFILER_START_STOP_PROCESSOR, new Runnable() {

					@Override
					public void run() {
						// Already running with profiling enabled: nothing to do on this tick.
						if (ConfigCache.getBoolean("enable_auto_profile") && running.get())
							return;
						
						if (ConfigCache.getBoolean("enable_auto_profile")) {
							// New executors are built on every start, because an executor stopped
							// by shutdownNow rejects further tasks. They must be assigned before
							// the run calls below, which hand them to the scheduler.
							MethodSamplingTargetChooser.INSTANCE.samplingTargetChooseWorker = 
									Executors.newSingleThreadExecutor(
											RuntimeModuleThreadFactory.createFactory("Jennifer-MethodSamplingTargetChooser", 5));
							
							ProfilingMethodSampler.INSTANCE.profilingMethodSampler = 
								Executors.newSingleThreadExecutor(
								RuntimeModuleThreadFactory.createFactory("Jennifer-ProfilingMethodSampler", 5));
							
							MethodSamplingTargetChooser.INSTANCE.run();
							ProfilingMethodSampler.INSTANCE.run();
							AutoMethodProfiler.INSTANCE.run();
							running.set(true);
						} else {
							if (running.get()) {
								// Only the chooser and sampler own executors, so only they are
								// shut down here.
								MethodSamplingTargetChooser.INSTANCE.shutdownNow();
								ProfilingMethodSampler.INSTANCE.shutdownNow();								
								running.set(false);
							}
						}					
					}
		});
	}

}
