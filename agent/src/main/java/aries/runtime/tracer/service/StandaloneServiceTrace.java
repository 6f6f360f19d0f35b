/*
 * Traces one standalone service call on the current thread from start to end. startTrace builds an
 * ActiveObject, registers it in the thread-keyed ActiveObjectMeter and pushes the root profile
 * entry. reject may then refuse the call through the profile adapter or PLC. endTrace closes the
 * meter entry, computes elapsed and CPU time, finishes the profile, builds and sends the
 * transaction record, and releases thread-local state in its finally block. RMI data is read from
 * ProfileRmiImpl thread locals at start and again at end, before releaseActiveService clears them,
 * and every adapter call is wrapped so that its failures are only logged.
 */
package aries.runtime.tracer.service;

import aries.base.Parameter;
import aries.base.ParameterWrapper;
import aries.base.PlatformObjectCounter;
import aries.base.StrictAssociateBaseConfigValue;
import aries.base.config.ConfigCache;
import aries.base.log.Logger;
import aries.enums.IncomingOutgoing;
import aries.runtime.AgentElapsedTimeCalculator;
import aries.runtime.StrictAssociateConfigValue;
import aries.runtime.cics.CicsBridge;
import aries.runtime.tracer.ActiveObject;
import aries.runtime.tracer.ActiveObjectErrorRaiser;
import aries.runtime.tracer.ActiveObjectMeter;
import aries.runtime.tracer.AgentText;
import aries.runtime.tracer.AgentThroughputMeter;
import aries.runtime.tracer.ConstraintOptions;
import aries.runtime.tracer.IncomingRemoteCallInfoStatus;
import aries.runtime.tracer.ProfileSender;
import aries.runtime.tracer.ProfileUtil;
import aries.runtime.tracer.ServiceContext;
import aries.runtime.tracer.StandaloneServiceContext;
import aries.runtime.tracer.adapter.ProfileAdapter;
import aries.runtime.tracer.impl.ProfileRmiImpl;
import aries.runtime.tracer.wrapper.ActiveObjectWrapper;
import aries.runtime.tracer.wrapper.XViewPointRecordWrapper;
import aries.util.HashUtil;
import aries.util.IdGen;

public class StandaloneServiceTrace extends ServiceTrace {
  private static final StandaloneServiceTrace INSTANCE = new StandaloneServiceTrace();
  /**
   * Holds one ActiveObject per thread; its size is the active count that PLC checks.
   */
  private final ActiveObjectMeter activeObjectMeter;
  private final AgentThroughputMeter agentThroughputMeter;

  public StandaloneServiceTrace() {
    this.activeObjectMeter = ActiveObjectMeter.getInstance();
    this.agentThroughputMeter = AgentThroughputMeter.getInstance();
  }

  public static StandaloneServiceTrace getInstance() {
    return INSTANCE;
  }

  /**
   * Order matters here. The object is opened in the meter before profiling so endTrace can find it
   * by thread, and the txid-based GUID is set before traceRmi so an RMI GUID, when allowed,
   * replaces it. The status is 10 during setup and 15 once setup finishes. A null name after
   * adapter lookup and regex rewriting becomes 'unknown'.
   */
  public final ActiveObject startTrace(int originServiceHash, String originFullDescriptor, final int hash, String fullDescriptor, Parameter parameter) {
    String originServiceName = serviceNameAdapterGetServiceName(fullDescriptor, parameter);
    String serviceName = replaceTransactionName(originServiceName);

    AgentText.addMethod(originServiceHash, originFullDescriptor);

    ActiveObject activeObject = new ActiveObject(ConfigCache.getInt("profile_max_size"));
    activeObject.activeServiceStatusCode = 10;
    activeObject.serviceName = serviceName == null ? "unknown" : serviceName;
    activeObject.serviceHash = HashUtil.hash(activeObject.serviceName);
    activeObject.thread = Thread.currentThread();
    activeObject.threadHash = activeObject.thread.hashCode();
    activeObject.txid = IdGen.nextLong();
    activeObject.startCpu = ProfileUtil.getCurrentThreadCpuTime();
    activeObject.startTime = System.currentTimeMillis();
    activeObject.startTimeMarkOrNull = AgentElapsedTimeCalculator.INSTANCE.getCurrentMark();

    activeObjectMeter.open(activeObject.thread, activeObject);

    //profile
    this.pushThreadProfile(originServiceHash, activeObject);
    this.addProfileOriginalTransactionName(activeObject, originServiceName);
    AgentText.addServiceName(activeObject.serviceHash, activeObject.serviceName);
    this.checkIgnoreJdbcTraceUrl(activeObject);
    this.addProfileForCurrentThread(activeObject);

    this.enableGuidFromTxid(activeObject);
    this.traceRmi(activeObject);

    agentThroughputMeter.arrived();

    this.serviceAdapterStart(fullDescriptor, parameter, activeObject);
    activeObject.activeServiceStatusCode = 15;
    PlatformObjectCounter.setActiveServiceName(activeObject.serviceName);

    return activeObject;
  }


  /**
   * The cast means only a StandaloneServiceContext is accepted; any other kind throws
   * ClassCastException.
   */
  public boolean reject(ServiceContext context) {
    StandaloneServiceContext serviceContext = (StandaloneServiceContext) context;
    return this.reject(serviceContext.getDescriptor(), serviceContext.getParameter(), serviceContext.activeObject);
  }

  /**
   * The adapter's customized rule is checked first, and an adapter failure counts as not rejected.
   * PLC runs only if the adapter admitted the call and PLC is enabled, using the meter's current
   * size. A rejection sets status 22 and raises error 1009; endTrace's third serviced flag tests
   * errorTypeOrZero == 1009.
   */
  public boolean reject(String fullDescriptor, Parameter parameter, ActiveObject activeObject) {
    String err = null;
    boolean isReject = false;
    try {
      isReject = ProfileAdapter.getService().reject(fullDescriptor,
          parameter != null ? new ParameterWrapper(parameter) : null);
    } catch (Throwable adapterThrowable) {
      Logger.info("B009", adapterThrowable, 10);
    }

    if (isReject) {
      err = "PLC REJECTED: CUSTOMIZED";
    } else {
      if (StrictAssociateConfigValue.enablePLC()) {
        err = super.processPLC(activeObject, this.activeObjectMeter.size());
      }
    }

    if (err != null) {
      activeObject.activeServiceStatusCode = 22;
      ActiveObjectErrorRaiser.raise(activeObject, (short) 1009, err, true);
      return true;
    }

    return false;
  }

  /**
   * If no ActiveObject is open for this thread it returns early, but the finally block still runs
   * releaseActiveService with null to clear thread-local state. Elapsed time is now minus
   * startTime, cast to int and made positive.
   */
  public final void endTrace(Object returnValue, Throwable throwable) {
    int elapsedTime = 0, cpuTime = 0;
    Thread currentThread = null;
    ActiveObject activeObject = null;

    try {
      currentThread = Thread.currentThread();
      activeObject = (ActiveObject) this.activeObjectMeter.close(currentThread);

      if (activeObject == null) {
        return;
      }

      final long now = System.currentTimeMillis();
      elapsedTime = this.revisionTime((int) (now - activeObject.startTime));
      cpuTime = this.revisionTime(ProfileUtil.calculateProfileTransactionCpuTime(activeObject.startCpu));

      this.serviceAdapterEnd(activeObject, returnValue, throwable);
      // Both steps run before the root entry is popped and the remaining profile is handed to
      // ProfileSender.
      super.repeatSqlSummary(activeObject);
      super.popThreadProfile(activeObject, elapsedTime, cpuTime);

      ProfileSender.enqueSending(activeObject.remain(), activeObject);

      TransactionMarshalData record = sendXViewPoint(activeObject, now, elapsedTime, cpuTime, throwable);
      // The last flag is true only for error 1009, the code that reject raises.
      this.agentThroughputMeter.serviced(record.getElapsedTime(), activeObject.errorTypeOrZero != 0, activeObject.errorTypeOrZero == 1009);
    } catch (Throwable thr) {
      Logger.info("I001", thr);
      // Closing again covers a failure in or after the first close, so the thread's meter entry
      // does not linger.
      this.activeObjectMeter.close(currentThread);
    } finally {
      super.releaseActiveService(activeObject, elapsedTime, cpuTime);
    }
  }

  /**
   * Uses the transaction id as the GUID, passed through ConstraintOptions.guidMaxLength, and notes
   * it in the profile.
   */
  private void enableGuidFromTxid(ActiveObject activeObject) {
    if (ConfigCache.getBoolean("enable_guid_from_txid")) {
      activeObject.guid = ConstraintOptions.guidMaxLength(String.valueOf(activeObject.txid));
      ProfileUtil.addProfile(activeObject, "SET GUID=" + activeObject.guid);
    }
  }

  /**
   * A non-null ProfileRmiImpl.ACTIVE_GUID marks this as a remote RMI call, and topology data is
   * filled in either way. The value 'only_link_mode' is never adopted as the GUID; any other value
   * replaces the GUID when enable_guid_from_rmi is set.
   */
  private void traceRmi(ActiveObject activeObject) {
    if (!ConfigCache.getBoolean("trace_rmi")) {
      return;
    }

    String remoteGuid = ProfileRmiImpl.ACTIVE_GUID.get();
    if (remoteGuid != null) {
      activeObject.rmiRemoteCall = true;
      if (ConfigCache.getBoolean("enable_guid_from_rmi") && !"only_link_mode".equals(remoteGuid)) {
        activeObject.guid = ConstraintOptions.guidMaxLength(remoteGuid);
        ProfileUtil.addProfile(activeObject, "SET GUID(from RMI)=" + activeObject.guid);
      }
      fillTopologyIncomingForRmi(activeObject);
    }
  }

  /**
   * Falls back to the raw descriptor if the adapter throws; a null name from the adapter becomes
   * 'unknown' in startTrace.
   */
  private String serviceNameAdapterGetServiceName(String fullDescriptor, Parameter parameter) {
    try {
      return ProfileAdapter.getServiceName().getServiceName(fullDescriptor,
          parameter != null ? new ParameterWrapper(parameter) : null);
    } catch (Throwable adapterThrowable) {
      Logger.info("B009", adapterThrowable, 10);
    }
    return fullDescriptor;
  }

  private void serviceAdapterStart(String fullDescriptor, Parameter parameter, ActiveObject activeObject) {
    try {
      ProfileAdapter.getService().start(fullDescriptor,
          new ParameterWrapper(parameter),
          new ActiveObjectWrapper(activeObject));
    } catch (Throwable adapterThrowable) {
      Logger.info("B009", adapterThrowable, 10);
    }
  }

  private void serviceAdapterEnd(ActiveObject activeObject, Object returnValue, Throwable throwable) {
    try {
      ProfileAdapter.getService().end(returnValue,
          new ActiveObjectWrapper(activeObject),
          throwable);
    } catch (Throwable adapterThrowable) {
      Logger.info("B009", adapterThrowable, 10);
    }
  }

  /**
   * Errors are raised before the record is built because createTransactionMarshalData copies
   * errorTypeOrZero. The adapter sees the finished record before it goes to CicsBridge and
   * TransactionSender.
   */
  private TransactionMarshalData sendXViewPoint(ActiveObject activeObject, long now, int elapsedTime, int cpuTime, Throwable throwable) {
    raiseThrowable(activeObject, throwable, ConfigCache.getBoolean("enable_service_exception_event"));

    TransactionMarshalData record = createTransactionMarshalData((byte) 3, now, elapsedTime, cpuTime, ConfigCache.getInt("agent_id"), activeObject);

    fillingTopologyInComingForRmiToXViewRecord(activeObject, record);

    try {
      ProfileAdapter.getService().interceptServicePerformance(new XViewPointRecordWrapper(record));
    } catch (Throwable adapterThrowable) {
      Logger.info("B009", adapterThrowable, 10);
    }
    CicsBridge.process(record.txid, activeObject.serviceName);
    TransactionSender.tryToSend(record);
    return record;
  }

  /**
   * OutOfMemoryError is tested before Error because it is a subclass of Error. A null throwable,
   * or one that is neither an Exception nor an Error, raises nothing. Only exceptions honour the
   * enable_service_exception_event flag.
   */
  private void raiseThrowable(ActiveObject activeObject, Throwable throwable, boolean raiseEvent) {
    if (throwable instanceof Exception) {
      ActiveObjectErrorRaiser.raiseEventOrProfileWhenOccur(activeObject,
          (short) 1001,
          throwable.toString(),
          raiseEvent,
          true);
    } else if (throwable instanceof OutOfMemoryError) {
      ActiveObjectErrorRaiser.raise(activeObject, (short) 1003, throwable.toString(), true);
    } else if (throwable instanceof Error) {
      ActiveObjectErrorRaiser.raise(activeObject, (short) 1008, throwable.toString(), true);
    }
  }

  /**
   * Only in topology mode, marks the call as incoming and copies the caller's outgoing key, domain
   * id and agent id from the RMI thread locals.
   */
  private void fillTopologyIncomingForRmi(ActiveObject activeObject) {
    if (StrictAssociateBaseConfigValue.enableTopologyMode()
        && activeObject != null) {
      activeObject.incomingType = IncomingOutgoing.INCOMING;
      activeObject.incomingKey = ProfileRmiImpl.ACTIVE_OUT_GOING_KEY.get();
      activeObject.incomingSid = ProfileRmiImpl.ACTIVE_DOMAIN_ID.get();
      activeObject.incomingAgentId = ProfileRmiImpl.ACTIVE_AGENT_ID.get();
    }
  }

  /**
   * Reads the RMI thread locals again at end time, before releaseActiveService clears them. The
   * incoming info is attached only when both the domain id and the agent id are positive.
   */
  private void fillingTopologyInComingForRmiToXViewRecord(ActiveObject activeObject, TransactionMarshalData record) {
    if (!useRmiOrTopology(activeObject)) {
      return;
    }

    final short xDomainId = ProfileRmiImpl.ACTIVE_DOMAIN_ID.get();
    final int xAgentId = ProfileRmiImpl.ACTIVE_AGENT_ID.get();

    if (xDomainId > 0 && xAgentId > 0) {
      record.setIncomingInfo(new IncomingRemoteCallInfoStatus(ProfileRmiImpl.ACTIVE_OUT_GOING_KEY.get(), xDomainId, xAgentId));
    }
  }

  /**
   * All four conditions must hold; fillTopologyIncomingForRmi sets incomingType to INCOMING during
   * the start-time RMI check.
   */
  private boolean useRmiOrTopology(ActiveObject activeObject) {
    return ConfigCache.getBoolean("trace_rmi") &&
        (activeObject.rmiRemoteCall || ConfigCache.getBoolean("enable_guid_from_rmi")) &&
        StrictAssociateBaseConfigValue.enableTopologyMode() &&
        activeObject.incomingType == IncomingOutgoing.INCOMING;
  }
}
