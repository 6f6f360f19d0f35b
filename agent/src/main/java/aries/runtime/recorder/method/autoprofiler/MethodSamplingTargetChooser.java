/*
 * Chooses which running transactions get auto-profiled, through a task repeated every
 * auto_profile_transaction_check_interval on samplingTargetChooseWorker, which must be set before
 * run. Each pass scans active transactions. A service whose transaction exceeds
 * auto_profile_transaction_elapsed_time first becomes a candidate and is profiled once from a
 * thread dump. When a different transaction of that service is slow later, the service becomes a
 * sampling target. beSampledApplications marks handled services and is bounded by
 * auto_profile_queue_size. shutdownNow stops the worker and clears all three tables.
 */
package aries.runtime.recorder.method.autoprofiler;

import aries.base.config.ConfigCache;
import aries.base.log.Logger;
import aries.runtime.RuntimeModuleScheduler;
import aries.runtime.tracer.ActiveObject;
import aries.runtime.tracer.ActiveObjectMeter;
import aries.util.IntKeyHashtable;
import aries.util.JMXManagementFactory;

import java.lang.management.ThreadInfo;
import java.lang.management.ThreadMXBean;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.ExecutorService;

public class MethodSamplingTargetChooser implements Runnable {

	public static final MethodSamplingTargetChooser INSTANCE = new MethodSamplingTargetChooser();
	
	/**
	 * History of handled services in the order they were added; trimming removes from the front.
	 */
	protected LinkedList<MethodSamplingHistory> beSampledApplications = new LinkedList<MethodSamplingHistory>();
	/**
	 * Maps a service hash to the txid of the transaction that made it a candidate.
	 */
	protected Hashtable<Integer, Long> applicationCandidateToSampling = new Hashtable<Integer, Long>();
	/**
	 * Maps a service hash to the ActiveObject chosen for sampling.
	 */
	protected IntKeyHashtable applicationsToSampling = new IntKeyHashtable(10, 0.1f);
	/**
	 * May be null; candidates then get no thread dump.
	 */
	private final ThreadMXBean threadMXBean = JMXManagementFactory.getThreadMXBeanOrNull();
	private final ActiveObjectMeter activeObjectMeter = ActiveObjectMeter.getInstance();
	protected ExecutorService samplingTargetChooseWorker;
	
	@Override
	public void run() {
		Logger.info("I031", "Jennifer-MethodSamplingTargetChooser start");
		RuntimeModuleScheduler.scheduleRepeatedlyWithTimeBreak(
				ConfigCache.getInt("auto_profile_transaction_check_interval"), ConfigCache.getInt("auto_profile_transaction_check_interval"),
			samplingTargetChooseWorker, new Runnable() {	
				@Override
				public void run() {
					// Checked on every pass, so a pass does nothing once profiling is disabled.
					if (!ConfigCache.getBoolean("enable_auto_profile"))
						return;
					Enumeration<?> activeObjects = activeObjectMeter.elements();	
					long autoProfileTransactionElapsedTime = ConfigCache.getLong("auto_profile_transaction_elapsed_time");
					while (activeObjects.hasMoreElements()) {
						ActiveObject activeObject = (ActiveObject) activeObjects.nextElement();
						if (activeObject == null)
							continue;
						long elapsedTimeInMillis = System.currentTimeMillis() - activeObject.startTime;
						// 시작 후 설정된 시간이 지났는데도 Auto Profile Sampling에 없는 경우 
						if (elapsedTimeInMillis > autoProfileTransactionElapsedTime &&
								!beSampledApplications.contains(new MethodSamplingHistory(activeObject.serviceHash, true))) {  
							// A service already recorded as a candidate is promoted on a later
							// pass; otherwise it is recorded now.
							if (applicationCandidateToSampling.containsKey(activeObject.serviceHash)) {
								pushSamplingTarget(activeObject, elapsedTimeInMillis);
							} else {
								pushSamplingCandidate(activeObject, elapsedTimeInMillis);
							}							
						}				
						// Runs for every active transaction, whether or not it passed the check
						// above.
						stopLongSamplingWithProfile(activeObject, elapsedTimeInMillis);
					}

					if (beSampledApplications.size() > ConfigCache.getInt("auto_profile_queue_size")) {
						adjustAutoProfilingQueue();				
					}
				}

				// A sampled service whose transaction has run 60000 ms or more leaves the target
				// and candidate tables, is profiled from the transaction's stored stack, and is
				// added to the history. autoProfileRunningLongTime limits this to once per
				// transaction and also blocks it from becoming a candidate again.
				private void stopLongSamplingWithProfile(ActiveObject activeObject,
						long elapsedTimeInMillis) {
					if (applicationsToSampling.containsKey(activeObject.serviceHash) 
							&& elapsedTimeInMillis >= 60 * 1000 && !activeObject.autoProfileRunningLongTime) {
						applicationsToSampling.remove(activeObject.serviceHash);
						applicationCandidateToSampling.remove(activeObject.serviceHash);
						AutoMethodProfiler.INSTANCE.profile(activeObject);
						beSampledApplications.add(
								new MethodSamplingHistory(activeObject.serviceHash, false));
						activeObject.autoProfileRunningLongTime = true;	
						StringBuilder sb = new StringBuilder("Sampling be canceled due to so much long time working transaction");
						sb.append(" servicename: ");
						sb.append(activeObject.serviceName);
						sb.append(", elapsed: ");
						sb.append(elapsedTimeInMillis);
						sb.append(" ms");
						Logger.debug("I031", sb.toString());
					}
				}

				// The thread is dumped to auto_profile_sampling_stack_depth frames only when the
				// service has no history, the transaction is not flagged long-running, and no
				// stack is stored. The candidate txid is recorded in every case except when the
				// MXBean or the thread info is unavailable, which returns early.
				private void pushSamplingCandidate(ActiveObject activeObject, long elapsedTimeInMillis) {
					if (!beSampledApplications.contains(new MethodSamplingHistory(activeObject.serviceHash, true)) &&
							!activeObject.autoProfileRunningLongTime) {  
						Logger.debug("I031", "Detect slow transaction first time(serviceName=" + activeObject.serviceName + " elapsed=" + elapsedTimeInMillis + " ms)");
						if (activeObject.stackTrace == null) {
							if (threadMXBean == null)
								return;							
							ThreadInfo info = threadMXBean.getThreadInfo(
								activeObject.thread.getId(), ConfigCache.getInt("auto_profile_sampling_stack_depth"));
							if (info == null)
								return;
							AutoMethodProfiler.INSTANCE.initActiveObjectStackTrace(activeObject, info, elapsedTimeInMillis);
							AutoMethodProfiler.INSTANCE.profile(activeObject);
							// Clearing the stack lets a later sighting take a fresh dump instead
							// of skipping it.
							activeObject.stackTrace = null;
						} 
					} 
					applicationCandidateToSampling.put(activeObject.serviceHash, activeObject.txid);
				}

				// Promotes only when a different transaction is slow. For example, if txid 101 is
				// the candidate and is still slow on the next pass, nothing happens; if txid 102
				// is then slow, the service becomes a target.
				private void pushSamplingTarget(ActiveObject activeObject, long elapsedTimeInMillis) {
					if (applicationCandidateToSampling.get(activeObject.serviceHash).longValue() != activeObject.txid) {
						Logger.debug("I031", "Push sampling target(serviceName=" + activeObject.serviceName + " elapsed=" + elapsedTimeInMillis + " ms)");
						if (!beSampledApplications.contains(new MethodSamplingHistory(activeObject.serviceHash, true))) {
							beSampledApplications.add(
									new MethodSamplingHistory(activeObject.serviceHash, false));  
							applicationsToSampling.put(activeObject.serviceHash, activeObject);
							applicationCandidateToSampling.remove(activeObject.serviceHash);
						} 
					}
				}

				// First drops the overshoot from the front: a size of 105 with a queue size of 100
				// removes 5. It then drops entries whose lastExecutionTime is at least
				// auto_profile_history_clear_interval old. Any exception replaces the history with
				// an empty list.
				private void adjustAutoProfilingQueue() {
					int sampled = beSampledApplications.size();
					int diff = sampled - ConfigCache.getInt("auto_profile_queue_size");
					try {
						for (int i = 0; i < diff; i++) {
							beSampledApplications.removeFirst();
						}
						
						Logger.info("I031", "Adjust auto profiling queue size(sampled=" + sampled + ", diff=" + diff + ")");
						// Old entries are collected first and removed afterwards, because removing
						// from the list while iterating it throws ConcurrentModificationException.
						List<MethodSamplingHistory> oldSamplings = new ArrayList<MethodSamplingHistory>();
						long current = System.currentTimeMillis();
						for (MethodSamplingHistory methodSamplingHistory : beSampledApplications) {
							if (current - methodSamplingHistory.lastExecutionTime >= 
									ConfigCache.getLong("auto_profile_history_clear_interval")) {
								oldSamplings.add(methodSamplingHistory);
								Logger.debug("I031", "Remove old sampling history serviceHash=" 
										+ methodSamplingHistory.serviceHash);
							}
						}
						for (MethodSamplingHistory methodSamplingHistory : oldSamplings) {
							beSampledApplications.remove(methodSamplingHistory);
						}
					} catch (Exception exception) {
						beSampledApplications = new LinkedList<MethodSamplingHistory>();
						Logger.info("B021", exception.toString() + "(sampled=" + sampled + ", diff=" + diff + ")");
						Logger.debug("B021", exception);
					}					
				}					
			});
	}

	/**
	 * Clearing the tables means a later restart starts with no candidates, targets or history.
	 */
	public void shutdownNow() {
		if (samplingTargetChooseWorker != null)
			samplingTargetChooseWorker.shutdownNow();
		applicationsToSampling.clear();
		applicationCandidateToSampling.clear();
		beSampledApplications.clear();
		
		Logger.info("I031", "Jennifer-MethodSamplingTargetChooser stop");
	}	
}
