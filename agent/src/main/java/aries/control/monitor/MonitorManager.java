/*
 * Holds the agent's periodic monitors, each wrapped in a ThrottledMonitor keyed by its class name,
 * and runs a collection pass that merges their output into one realtime record. The first
 * getInstance call builds the set. When the StrictAssociateBaseConfigValue switch is on,
 * collectAndSend lets each wrapper decide whether its period has passed and write into a shared
 * writer. The record is then queued at ESSENTIAL_HIGH priority, but only if something was written.
 * Whether the CPU monitor is enabled is also reported as an agent info record.
 */
package aries.control.monitor;

import aries.base.AgentSendPriority;
import aries.base.ErrorRaiser;
import aries.base.RecordSender;
import aries.base.StrictAssociateBaseConfigValue;
import aries.base.config.ConfigCache;
import aries.base.log.Logger;
import aries.control.ControlCallback;
import aries.control.RecordValueWriter;
import aries.control.deadlock.DeadlockMonitor;
import aries.control.deadlock.ThreadCountMonitor;
import aries.control.cpu.CpuMonitor;
import aries.control.keyed.KeyedReporter;
import aries.control.filecheck.DotConfigChecker;
import aries.control.memory.GcCountReporter;
import aries.control.memory.GcTimeReporter;
import aries.control.memory.MemoryPoolReporter;
import aries.control.memory.MemoryReporter;
import aries.control.memory.OutOfMemoryReporter;
import aries.control.stats.StatsReporter;
import aries.lang.record.AgentInfoRecord;
import aries.lang.record.RealtimeObjectRecord;
import aries.util.HashedVector;

import java.security.AccessControlException;
import java.util.Arrays;
import java.util.List;

public class MonitorManager {
	private static MonitorManager instance;

	HashedVector monitors = new HashedVector();

	private MonitorManager() {
	}

	/**
	 * The set is loaded once, on the call that creates the instance.
	 */
	public static MonitorManager getInstance() {
		if (instance == null) {
			instance = new MonitorManager();
			instance.loadMonitors();
		}
		return instance;
	}

	/**
	 * Builds a new vector and swaps it in whole, so flushRecords, which reads the field into a
	 * local, never walks a half-built set. A monitor whose class is already registered keeps its
	 * existing wrapper and that wrapper's last-sent time.
	 */
	private void loadMonitors() {
		HashedVector newTusVector = new HashedVector();

		for (ControlCallback monitor : createMonitors()) {
			registerMonitor(newTusVector, monitor);
		}
		monitors = newTusVector;
	}

	// reuses an already registered wrapper for the same monitor class
	private void registerMonitor(HashedVector newTusVector, ControlCallback monitor) {
		String clsName = monitor.getClass().getName();
		ThrottledMonitor found = (ThrottledMonitor) monitors.get(clsName);
		if (found == null) {
			registerOrCreate(newTusVector, clsName, monitor);
		} else {
			newTusVector.put(clsName, found);
		}
	}

	/**
	 * A disabled monitor is left out and only logged. If isEnabled throws AccessControlException,
	 * the monitor is still registered as if it were enabled; any other exception leaves it out
	 * with an info log.
	 */
	private void registerOrCreate(HashedVector newTusVector, String key, ControlCallback monitor) {
		try {
			if (monitor == null || !monitor.isEnabled()) {
				logDisabled(monitor);
			} else {
				newTusVector.put(key, new ThrottledMonitor(monitor));
				notifyEnabled(monitor);
			}
		} catch (AccessControlException ex) {
			newTusVector.put(key, new ThrottledMonitor(monitor));
			notifyEnabled(monitor);
		} catch (Exception ex) {
			Logger.info("I001", ex);
		}
	}

	/**
	 * A disabled CpuMonitor reports "false" for monitoring. A MemoryReporter is skipped without a
	 * log, and any other monitor is logged.
	 */
	private void logDisabled(ControlCallback mon) {
		if (mon instanceof CpuMonitor) {
			RecordSender.enqueSending(AgentSendPriority.ESSENTIAL_HIGH,
					new AgentInfoRecord(ConfigCache.getInt("agent_id"), "monitor", "false"));
		} else if (!(mon instanceof MemoryReporter)) {
			Logger.info("I001", "fail to PerformanceRecorder : " + mon);
		}
	}

	private void notifyEnabled(ControlCallback mon) {
		if (mon instanceof CpuMonitor) {
			RecordSender
					.enqueSending(AgentSendPriority.ESSENTIAL_HIGH,
							new AgentInfoRecord(ConfigCache.getInt("agent_id"), "monitor","true"));
		}
	}

	/**
	 * Each call builds new instances. For a class that is already registered, registerMonitor
	 * keeps the old wrapper and drops the new object.
	 */
	private static List<ControlCallback> createMonitors() {
		return Arrays.asList(new ControlCallback[] { new CpuMonitor(), new GcCountReporter(), new GcTimeReporter(),
				new MemoryPoolReporter(), new OutOfMemoryReporter(), new MemoryReporter(), new DeadlockMonitor(), new ThreadCountMonitor(),
				new StatsReporter(), new KeyedReporter(VersionUtil.getVersion()), new DotConfigChecker(VersionUtil.getVersion()) });
	}

	public void collectAndSend() {
		if(StrictAssociateBaseConfigValue.enable()){
		flushRecords();
		}
	}

	/**
	 * Every due monitor writes into the same record; if none is due, the record stays empty and
	 * nothing is queued.
	 */
	private void flushRecords() {
		HashedVector monitors = this.monitors;
		RecordValueWriter writer = new RecordValueWriter(
				new RealtimeObjectRecord((byte) 1, ConfigCache.getInt("agent_id")));
		for (int i = 0; i < monitors.size(); i++) {
			collectOne(monitors, writer, i);
		}
		if (writer.getRecord().size() > 0) {
			RecordSender.enqueSending(AgentSendPriority.ESSENTIAL_HIGH, writer.getRecord());
		}
	}

	/**
	 * A security refusal from one monitor is ignored. Any other Throwable, Errors included, is
	 * passed to ErrorRaiser together with the current thread.
	 */
	private void collectOne(HashedVector monitors, RecordValueWriter writer, int i) {
		try {
			ThrottledMonitor monitor = (ThrottledMonitor) monitors.get(i);
			monitor.sendIfDue(writer);
		} catch (AccessControlException ex) {
			// ignored
		} catch (Throwable t) {
			ErrorRaiser.raise(Thread.currentThread(), t, true);
		}
	}

}
