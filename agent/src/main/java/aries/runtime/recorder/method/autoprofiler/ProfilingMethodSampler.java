/*
 * Samples the call stacks of chosen application threads at a configured interval and keeps, for
 * each tracked object, a list of stack frames with how long each has been seen alive. run
 * schedules a repeating task on the profilingMethodSampler executor. Each tick walks
 * MethodSamplingTargetChooser's sampling targets and seeds or diffs each stored stack from a fresh
 * ThreadInfo. When an object's thread is no longer found in the ActiveObjectMeter, the tick drops
 * it from the target and candidate sets and hands it to AutoMethodProfiler.profile; shutdownNow
 * stops the executor.
 */
package aries.runtime.recorder.method.autoprofiler;

import aries.base.config.ConfigCache;
import aries.base.log.Logger;
import aries.runtime.RuntimeModuleScheduler;
import aries.runtime.tracer.ActiveObject;
import aries.runtime.tracer.ActiveObjectMeter;
import aries.util.JMXManagementFactory;

import java.lang.management.ThreadInfo;
import java.lang.management.ThreadMXBean;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.ExecutorService;

public class ProfilingMethodSampler implements Runnable {

	/**
	 * Shared singleton; all sampling state lives in these fields and in
	 * MethodSamplingTargetChooser.
	 */
	public final static ProfilingMethodSampler INSTANCE = new ProfilingMethodSampler();
	protected ExecutorService profilingMethodSampler;
	private final ActiveObjectMeter activeObjectMeter = ActiveObjectMeter.getInstance();
	/**
	 * Null when the JVM exposes no thread bean; each sampling tick then returns at once without
	 * touching any target.
	 */
	private final ThreadMXBean threadMXBean = JMXManagementFactory.getThreadMXBeanOrNull();

	/**
	 * Only schedules the task and returns; the interval config value is read here for both timing
	 * arguments, so later changes to it do not reschedule the task.
	 */
	public void run() {
		
		Logger.info("I031","Jennifer-ProfilingMethodSampler start");

		RuntimeModuleScheduler.scheduleRepeatedlyWithTimeBreak(
				ConfigCache.getInt("auto_profile_sampling_interval"),
				ConfigCache.getInt("auto_profile_sampling_interval"), profilingMethodSampler, new Runnable() {
					public void run() {
						if (ConfigCache.getBoolean("enable_auto_profile") == false) return; // DOUBLE CHECKING!!!

						if (threadMXBean == null) return;

						for (Enumeration<ActiveObject> activeObjectsForSampling = MethodSamplingTargetChooser.INSTANCE.applicationsToSampling
								.elements(); activeObjectsForSampling.hasMoreElements();) {
							ActiveObject activeObject = activeObjectsForSampling.nextElement();

							// A thread still held by the meter means the application is still
							// running; otherwise the else branch treats it as finished and
							// profiles it.
							if (activeObjectMeter.getOrNull(activeObject.thread) != null) {
								// The depth limit caps how many frames are captured, so deeper
								// frames never appear in the stored trace.
								ThreadInfo info = threadMXBean.getThreadInfo(activeObject.thread.getId(),
										ConfigCache.getInt("auto_profile_sampling_stack_depth"));

								if (info == null) continue; // maybe thread is ended.

								if (activeObject.stackTrace == null) { // First Time
									AutoMethodProfiler.INSTANCE.initActiveObjectStackTrace(activeObject, info, 0L);
									continue;
								} else // If I gotta stack, Let's diff it with a new one!
								
									processDiffs(activeObject.stackTrace, info.getStackTrace());
							} else {
								// if ended application
								MethodSamplingTargetChooser.INSTANCE.applicationsToSampling
										.remove(activeObject.serviceHash);
								MethodSamplingTargetChooser.INSTANCE.applicationCandidateToSampling
										.remove(Integer.valueOf(activeObject.serviceHash));

								/* Profiling */
								Logger.info("I031","------- AUTO PROFILING -------");
								AutoMethodProfiler.INSTANCE.profile(activeObject);
								Logger.info("sampling target="
										+ MethodSamplingTargetChooser.INSTANCE.applicationsToSampling.size());
								Logger.info("sampling candidate="
										+ MethodSamplingTargetChooser.INSTANCE.applicationCandidateToSampling.size());
								Logger.info("sampled target="
										+ MethodSamplingTargetChooser.INSTANCE.beSampledApplications.size());
								Logger.info("I031","------------------------------");
							}
						}
					}

					// Existing frames are credited before new ones are inserted, so a frame added
					// in this tick starts at one interval instead of also getting the update.
					// Example with an interval of 100: stored [A, B] and new [C, A] gives A +100,
					// leaves B unchanged, and adds C at the front with 100.
					private void processDiffs(List<MethodStackElement> oldStackTrace,
							StackTraceElement[] newStackTrace) {

						List<MethodStackElement> jenniferNewStackTrace = AutoMethodProfiler.INSTANCE
								.convertToJenniferNewStack(newStackTrace, 0L);

						updateOrRemoveExistJenniferStackTrace(oldStackTrace, jenniferNewStackTrace);
						addNewJenniferStackTrace(oldStackTrace, jenniferNewStackTrace);
					}

					private void addNewJenniferStackTrace(List<MethodStackElement> oldStackTrace,
							List<MethodStackElement> methodNewStackTrace) {
						for (Iterator<MethodStackElement> iterator2 = methodNewStackTrace.iterator(); iterator2
								.hasNext();) {
							MethodStackElement stackTraceElement = iterator2.next();
							// Frames are walked from the top of the stack; the walk stops at the
							// first reserved service class, so that frame and all below it are
							// never added, while ignored frames are skipped and frames already
							// stored are left alone.
							if (AutoMethodProfiler.INSTANCE.isReservedServiceClass(stackTraceElement.className)) break;
							if (AutoMethodProfiler.INSTANCE.isIgnoreSampling(stackTraceElement.toString())) continue;
							if (oldStackTrace.contains(stackTraceElement)) continue;
							// no contain. (new)
							Logger.debug("I031","add=" + stackTraceElement);
							stackTraceElement.liveTimeMillis = ConfigCache.getInt("auto_profile_sampling_interval");
							// New frames are prepended only when the stored trace is a LinkedList;
							// repeated addFirst calls also reverse the walk order.
							if (oldStackTrace instanceof LinkedList) ((LinkedList) oldStackTrace).addFirst(stackTraceElement);
						}
					}

					// Matching uses MethodStackElement equality through contains; stored frames
					// missing from the new stack are kept unchanged.
					private void updateOrRemoveExistJenniferStackTrace(List<MethodStackElement> oldStackTrace,
							List<MethodStackElement> methodNewStackTrace) {
						
						for (Iterator<MethodStackElement> oldIterator = oldStackTrace.iterator(); oldIterator
								.hasNext();) {
							MethodStackElement methodOldStackElement = oldIterator.next();
							// still in the new stack = updated
							if (methodNewStackTrace.contains(methodOldStackElement)) {
								/* Update */
								methodOldStackElement.addLiveTimeMillis(
										(int) ConfigCache.getInt("auto_profile_sampling_interval"));
							}
						}

					}
				});

	}

	public void shutdownNow() {
		// The executor may never have been assigned, hence the null check; the stop message is
		// logged either way.
		if (profilingMethodSampler != null) profilingMethodSampler.shutdownNow();
		Logger.info("I031","Jennifer-ProfilingMethodSampler stop");
	}

}
