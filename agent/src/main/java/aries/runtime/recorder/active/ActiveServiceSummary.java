/*
 * Runs once a second, while the config switch allows it, to turn every active object tracked by
 * ActiveObjectMeter into an ActiveServiceMarshallData record. The records are marshalled and
 * queued as one losable high-priority send. Each record carries elapsed and CPU time, JDBC
 * counters, and what is currently running: SQL as mode 1 or an external call as mode 2. It also
 * carries incoming and outgoing remote-call info taken from ProfileTopology for the service's
 * thread. A service dump is requested when a service's elapsed time reaches a configured limit. A
 * dump is also requested when the active count stays above a threshold for a configured number of
 * consecutive cycles.
 */
package aries.runtime.recorder.active;

import aries.base.AgentSendPriority;
import aries.base.ErrorRaiser;
import aries.base.RawDataSender;
import aries.base.StrictAssociateBaseConfigValue;
import aries.base.config.ConfigCache;
import aries.base.log.Logger;
import aries.base.profile.ProfileTopology;
import aries.enums.IncomingOutgoing;
import aries.lang.profile.BoundParameter;
import aries.lang.profile.InlineParameter;
import aries.lang.profile.IpPort;
import aries.lang.profile.OutgoingRemoteCallInfoStatus;
import aries.lang.profile.PiExternalCall;
import aries.lang.profile.PiTopology;
import aries.runtime.tracer.ActiveObject;
import aries.runtime.tracer.ActiveObjectMeter;
import aries.runtime.tracer.IncomingRemoteCallInfoStatus;
import aries.runtime.tracer.ProfileUtil;
import aries.runtime.worker.ServiceDumpWorker;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;

public class ActiveServiceSummary implements Runnable {
	private static final ActiveServiceSummary instance = new ActiveServiceSummary();

	private final ActiveObjectMeter activeObjectMeter = ActiveObjectMeter.getInstance();

	/**
	 * Counts consecutive cycles whose active count exceeded dump_active_service; it resets to 0 on
	 * a cycle at or below that count, and after a dump fires.
	 */
	private int dumpActiveServiceOverCount = 0;

	public static ActiveServiceSummary getInstance() {
		return instance;
	}

	private ActiveServiceSummary() {
	}

	@Override
	public void run() {
		Logger.info("I010", Thread.currentThread().getName() + " start");
		// The loop ends only once the interrupt flag is set; process re-sets that flag after an
		// InterruptedException so this check can see it.
		while (!Thread.currentThread().isInterrupted()) {
			process();
		}
		Logger.info("I010", Thread.currentThread().getName() + " stop");
	}

	private void process() {
		try {
			if (StrictAssociateBaseConfigValue.enable()) {
				send();
			}

			// The sleep runs even when sending is disabled, so the switch is polled once a second
			// instead of in a busy loop.
			Thread.sleep(1000);
		} catch (InterruptedException ie) {
			Logger.trace("I010", Thread.currentThread().getName() + " " + ie.getMessage());
			// Catching InterruptedException clears the interrupt flag; setting it again is what
			// lets run's loop stop.
			Thread.currentThread().interrupt();
		} catch (Throwable t) {
			// Any other failure is reported, and the next cycle still runs.
			ErrorRaiser.raise(Thread.currentThread(), t, true);
		}
	}

	private void send() {
		// One timestamp is shared by every record in the cycle, so all elapsed times are measured
		// against the same instant.
		long now = System.currentTimeMillis();
		try {
			sendActiveServiceRecord(getActiveServiceList(now));
		} catch (Exception e) {
			Logger.info("I001", e);
		}
	}

	private ActiveServiceMarshallData[] getActiveServiceList(long now) {
		List<ActiveServiceMarshallData> activeServiceMarshallDataList = new ArrayList<ActiveServiceMarshallData>();
		try {
			Enumeration<?> en = activeObjectMeter.elements();
			while (en.hasMoreElements()) {
				ActiveObject activeObject = (ActiveObject) en.nextElement();
				if (activeObject == null)
					continue;
				activeServiceMarshallDataList.add(setActiveService(activeObject, reviseElapsedTime(now, activeObject.startTime)));
			}
		} catch (Exception e) {
			Logger.info("I001", e);
		}
		// With no active objects this is a zero-length array, which is still sent and counts as
		// size 0, resetting the over-count.
		return activeServiceMarshallDataList.toArray(new ActiveServiceMarshallData[0]);
	}

	private void sendActiveServiceRecord(ActiveServiceMarshallData[] activeServiceMarshallDatas) {
		RawDataSender.enqueSending(AgentSendPriority.LOSABLE_HIGH
								 , 5
								 , RawDataFromAgentObject.marshallActiveServiceList(activeServiceMarshallDatas));
		dumpActiveService(activeServiceMarshallDatas.length);
	}

	private void dumpActiveService(int size) {
		// Example: with dump_active_service 10 and dump_active_service_over_count 3, three
		// consecutive cycles with 11 or more services cause one dump and restart the count. Any
		// cycle with 10 or fewer in between resets it.
		if (size > ConfigCache.getInt("dump_active_service")) {
			dumpActiveServiceOverCount++;
			if (dumpActiveServiceOverCount >= ConfigCache.getInt("dump_active_service_over_count")) {
				dumpActiveServiceOverCount = 0;
				ServiceDumpWorker.getInstance().dump();
			}
		} else {
			dumpActiveServiceOverCount = 0;
		}
	}

	private ActiveServiceMarshallData setActiveService(ActiveObject activeObject, int elapsedTime) {
		// This check runs per active object, so each qualifying service in a cycle requests a
		// dump; a value of 0 or less disables it.
		long dumpActiveServiceElapsedTime = ConfigCache.getLong("dump_active_service_elapsed_time");
		if (dumpActiveServiceElapsedTime > 0 && dumpActiveServiceElapsedTime <= elapsedTime) {
			ServiceDumpWorker.getInstance().dump();
		}

		ActiveServiceMarshallData activeService = new ActiveServiceMarshallData();
		activeService.serviceHash = activeObject.serviceHash;
		activeService.startTime = activeObject.startTime;
		activeService.elapsedTime = elapsedTime;
		activeService.txid = activeObject.txid;
		activeService.wmonid = activeObject.wmonid;
		activeService.threadHash = activeObject.threadHash;
		activeService.ipAddr = activeObject.ipaddr;
		activeService.cpuTime = getThreadCpuTime(activeObject);
		activeService.sqlCount = activeObject.jdbc.sqlCount;
		activeService.fetchCount = activeObject.jdbc.fetchCount;
		activeService.statusCode = activeObject.activeServiceStatusCode;

		activeService.runningDataSourceName = activeObject.jdbc.runningDataSourceName;
		activeService.runningConnectionName = activeObject.jdbc.runningConnectionName;
		
		activeService.runningSherpaOracleSequence		= activeObject.jdbc.runningSherpaOracleSequence;
		activeService.runningSherpaOracleInstanceName	= activeObject.jdbc.runningSherpaOracleInstanceName;

		// A nonzero SQL hash takes precedence over an external call; when neither applies,
		// runningMode stays 0.
		if (activeObject.jdbc.sqlHash != 0) {
			activeService.runningMode				= 1;
			activeService.runningHash				= activeObject.jdbc.sqlHash;
			// Example: elapsedTime 5000 and sqlStartTime 3000 give runningTime 2000; an
			// elapsedTime of 0 gives 0 without the subtraction.
			activeService.runningTime				= (elapsedTime == 0) ? elapsedTime : elapsedTime - activeObject.jdbc.sqlStartTime;
			// Null parameter arrays are replaced with empty ones, so the fields passed to toString
			// and the marshaller hold arrays.
			activeService.runningSqlInlineParameters= (null != activeObject.jdbc.inlineParameters ? activeObject.jdbc.inlineParameters : new InlineParameter[0]);
			activeService.runningSqlBoundParameters = (null != activeObject.jdbc.boundParameters ? activeObject.jdbc.boundParameters : new BoundParameter[0]);
			activeService.dbSessionId				= activeObject.jdbc.dbSessionId;
		} 
		else if (null != activeObject.externalCall) {
			setRunningModeForExternalCall(activeService, activeObject.externalCall, elapsedTime);
		}

		// Incoming info is attached only to incoming services whose sid and agent id are both
		// positive.
		if (activeObject.incomingType == IncomingOutgoing.INCOMING 
				&& activeObject.incomingSid > 0 
				&& activeObject.incomingAgentId > 0) {
			activeService.incomingRemoteCallInfo = new IncomingRemoteCallInfoStatus(activeObject.incomingKey, activeObject.incomingSid, activeObject.incomingAgentId);
		}			

		if (activeObject.sqlOutgoingType == IncomingOutgoing.NONE) {
			activeService.outgoingRemoteCallInfo = null;
		}
		
		// For external call types 12 and 18, the status object stored on the active object is used
		// as is, even if it is null.
		if (activeObject.outgoingType == IncomingOutgoing.OUTGOING && isRunningHttpRemoteCall(activeObject)) {
			activeService.outgoingRemoteCallInfo = activeObject.outgoingRemoteCallInfoStatusOrNull;
		}

		// Order matters here: a SQL topology match overwrites any value set just above, and the
		// step after this can overwrite it again.
		setOutgoingRemoteCallInfos(activeObject, activeService);

		if (activeObject.outgoingType == IncomingOutgoing.NONE) {
			setOutgoingRemoteCallInfo(activeService, activeObject);
		}

		return activeService;
	}

	private void setOutgoingRemoteCallInfos(ActiveObject activeObject, ActiveServiceMarshallData activeService) {
		if (activeObject.sqlOutgoingType == IncomingOutgoing.SQLOUTGOING) {
			PiTopology profileTopolog = (PiTopology)ProfileTopology.get(activeObject.thread.getId(), IncomingOutgoing.SQLOUTGOING);
			if (profileTopolog != null && profileTopolog.incomingOutgoing == IncomingOutgoing.SQLOUTGOING && null != profileTopolog.remoteAddress) {
				activeService.outgoingRemoteCallInfo = OutgoingRemoteCallInfoStatus.createRemoteIpPortCapturingCall(profileTopolog.kind, new IpPort(profileTopolog.remoteAddress, profileTopolog.remotePort) );
			}
			else if( profileTopolog != null && profileTopolog.kind > 20 && profileTopolog.kind < 31) {
				// kind in the SQL call range without a usable remote address: report it with an unknown address
				activeService.outgoingRemoteCallInfo = OutgoingRemoteCallInfoStatus.createRemoteIpPortCapturingCall(profileTopolog.kind, new IpPort("0.0.0.0", 0) );
			}
		}		
	}

	private void setRunningModeForExternalCall(ActiveServiceMarshallData activeService, PiExternalCall externalCall, int elapsedTime) {
		if (activeService == null)
			return;
		try {
			activeService.runningMode	= 2;
			activeService.runningHash	= externalCall.namingHash;
			// If the external call's fields cannot be read, the catch resets all three values to
			// 0, so a mode of 2 set just above is not left behind alone.
			activeService.runningTime	= (elapsedTime == 0) ? elapsedTime : elapsedTime - externalCall.stime;
		} catch(NullPointerException newException) {
			activeService.runningMode	= 0;
			activeService.runningHash	= 0;
			activeService.runningTime	= 0;
		}
	}
	
	private boolean isRunningHttpRemoteCall(ActiveObject activeObject) {
		return (activeObject.externalCallType == 12 
				|| activeObject.externalCallType == 18);
	}	

	private void setOutgoingRemoteCallInfo(ActiveServiceMarshallData activeService, ActiveObject activeObject) {
		// Topology entries are looked up by the service thread's id, so the active object's thread
		// must be set.
		PiTopology profileTopology = (PiTopology)ProfileTopology.get(activeObject.thread.getId(), IncomingOutgoing.OUTGOING);
		if (profileTopology == null)
			return;

		// With a local address and OUTGOING direction, the call type decides how the call is
		// reported; otherwise it falls back to a custom external call.
		if (profileTopology.localAddress != null && profileTopology.incomingOutgoing == IncomingOutgoing.OUTGOING) {
			setOutgoingRemoteCallInfo(activeService, activeObject, profileTopology);
		}
		else {
			createCustomExternalCall(activeService, activeObject.externalCall);
		}
	}

	private void setOutgoingRemoteCallInfo(ActiveServiceMarshallData activeService, ActiveObject activeObject, PiTopology profileTopology) {
		// Only type 13 records the remote IP and port; every other type falls back to the custom
		// external call.
		switch (activeObject.externalCallType) {
			case 13:
				activeService.outgoingRemoteCallInfo = OutgoingRemoteCallInfoStatus.createRemoteIpPortCapturingCall((byte) 13,
						new IpPort(profileTopology.remoteAddress, profileTopology.remotePort));
				break;
			default:
				createCustomExternalCall(activeService, activeObject.externalCall);
		}
	}

	private void createCustomExternalCall(ActiveServiceMarshallData activeService, PiExternalCall externalCall) {
		// Custom call info is produced only when this record's mode is 2, meaning the external
		// call's running fields were read successfully; otherwise the field is left as it was.
		if (activeService.runningMode == 2 && externalCall != null) {
			activeService.outgoingRemoteCallInfo = OutgoingRemoteCallInfoStatus.createCustomExternalCall(externalCall.methodDescriptionHash);
		}
	}

	private int getThreadCpuTime(ActiveObject activeObject) {
		// A start CPU value of zero or less means no baseline was captured, so 0 is reported.
		if (activeObject.startCpu <= 0)
			return 0;
		return ProfileUtil.getThreadCpuTime(activeObject.thread, activeObject.startCpu);
	}

	private int reviseElapsedTime(long now, long startTime) {
		// Example: now 10000 and start 9250 give 750; a start of 10200 gives -200, which is
		// clamped to 0.
		int elapsedTime = (int) (now - startTime);
		return elapsedTime > 0 ? elapsedTime : 0;
	}
}
