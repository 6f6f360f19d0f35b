/*
 * Profiles outgoing external calls for the current thread's active object. start builds a
 * PiExternalCall, then names and types it. It marks the active object as inside a call, so a
 * second start before end returns null, sets topology references when enabled, and pushes the
 * entry. end measures time and CPU, raises error events, builds the topology outgoing info and
 * updates counters. It then clears the call state, pops the entry and removes the thread's
 * topology entry. The object returned by start is the handle end expects.
 */
package aries.runtime.tracer.impl;

import aries.base.Parameter;
import aries.base.ParameterWrapper;
import aries.base.StrictAssociateBaseConfigValue;
import aries.base.config.ConfigCache;
import aries.base.log.Logger;
import aries.base.profile.IProfileExternalCall;
import aries.base.profile.ProfileTopology;
import aries.enums.IncomingOutgoing;
import aries.lang.profile.IpPort;
import aries.lang.profile.OutgoingRemoteCallInfoStatus;
import aries.lang.profile.PiExternalCall;
import aries.lang.profile.PiTopology;
import aries.runtime.tracer.ActiveObject;
import aries.runtime.tracer.ActiveObjectErrorRaiser;
import aries.runtime.tracer.ActiveObjectMeter;
import aries.runtime.tracer.AgentText;
import aries.runtime.tracer.ProfileUtil;
import aries.runtime.tracer.adapter.ProfileAdapter;
import aries.util.HashUtil;
import aries.util.StringUtils;

import java.util.LinkedHashSet;
import java.util.Set;

public class ProfileExternalCallImpl implements IProfileExternalCall {
	/**
	 * start sets it to the calling thread and end reads it to key ProfileTopology; being
	 * thread-local, each thread sees only its own value.
	 */
	public static final ThreadLocal<Thread> CURRENT_THREAD = new ThreadLocal<Thread>();
	private final ActiveObjectMeter activeObjectMeter = ActiveObjectMeter.getInstance();
	private final CICSExternalCall cicsExternalCall = new CICSExternalCall();
	private final HttpExternalCall httpExternalCall = new HttpExternalCall();
	private final HttpExternalCallByApacheHttpClient apacheExternalCall = new HttpExternalCallByApacheHttpClient(httpExternalCall);
	/**
	 * Descriptors of the gateway and transaction calls that take their name from the first
	 * argument, or from CICSExternalCall for the CICS entry, instead of from the adapter.
	 */
	private final Set<String> tp = new LinkedHashSet<String>();
	
	public ProfileExternalCallImpl() {
		tp.add("com.ibm.ctg.client.JavaGateway.flow(Lcom/ibm/ctg/client/GatewayRequest;)I");
		tp.add("weblogic.wtc.gwt.TuxedoConnection.tpcall(Ljava/lang/String;Lweblogic/wtc/jatmi/TypedBuffer;I)Lweblogic/wtc/jatmi/Reply;");
		tp.add("bea.jolt.pool.SessionPool.call(Ljava/lang/String;Lbea/jolt/pool/DataSet;Lbea/jolt/pool/Transaction;)Lbea/jolt/pool/Result;");
		tp.add("tmax.webt.WebtRemoteService.tpcall(Ljava/lang/String;Ltmax/webt/WebtBuffer;Ltmax/webt/WebtAttribute;)Ltmax/webt/WebtBuffer;");
	}
	
	/**
	 * Returns null and records nothing when there is no active object or an external call is
	 * already open on it, so only the outer call is profiled; end treats that null as a no-op.
	 */
	@Override 
	public Object start(byte type, int originHash, String originFullDescriptor, int hash, String name, Parameter parameter) {
		ActiveObject activeObject = activeObjectMeter.getOrNull();
		if (activeObject == null || activeObject.externalCallStarted) {
			return null;
		}
		try {
			AgentText.addMethod(originHash, originFullDescriptor);
			CURRENT_THREAD.set(Thread.currentThread());
			ProfileTopology.put(CURRENT_THREAD.get(), IncomingOutgoing.OUTGOING);
			PiExternalCall profileExternalCall = new PiExternalCall(ProfileUtil.calculateStartTime(activeObject.startTime), ProfileUtil.calculateProfileExternalCallCpuTime(activeObject.startCpu));
			profileExternalCall.methodDescriptionHash = originHash;
			activeObject.externalCallStarted = true;
			// Status 70 marks the active object as inside an external call; end0 sets it to 71.
			activeObject.activeServiceStatusCode = 70;
			externalCallNaming(type, hash, name, parameter, activeObject, profileExternalCall);
			activeObject.externalCall = profileExternalCall;
			// measureProfileOrNull copies this type back at end, so a type changed on the active
			// object during the call replaces the one chosen by naming.
			activeObject.externalCallType = profileExternalCall.xtype;
			// 토폴로지 모드에서 파라미터가 있으면 토폴로지 정보를 설정
			if(StrictAssociateBaseConfigValue.enableTopologyMode() 
					&& StringUtils.isNotNone(ConfigCache.getValue("topology_http_header_key"))
					&& parameter != null && parameter.size() > 0) {
				// URL connection 으로 처리되지 않으면 Apache HTTP 및 기타로 처리
				if(httpExternalCall.configureTopologyUrlConnection(parameter, activeObject, profileExternalCall) == false) {
					apacheExternalCall.configureTopologyApacheHttpAndOthers(parameter, activeObject, profileExternalCall);
				}
			}
			// A URL connection request-stage call is returned without being pushed; end0 detects
			// it with the same test and skips measuring and popping.
			if(UrlConnectionTrace.isRequestStage(profileExternalCall) == false) {
				activeObject.pushProfile(profileExternalCall);
			}
			return profileExternalCall;
		} catch (Exception e) {
			ActiveObjectErrorRaiser.whenOccurThrowable(e);
			return null;
		}
	}
	
	/*
	 * type 17 은 전달받은 이름과 해시를 그대로 사용한다
	 */
	private void externalCallNaming(byte xtype, int hash, String defaultName, Parameter parameter, ActiveObject activeObject, PiExternalCall profileExternalCall) {
		// Chooses the name, type and naming hash. tp entries keep the incoming type, while other
		// calls ask the adapter, where a type of 0 keeps the incoming type and an adapter error
		// leaves 11. The naming hash reuses hash only when the final name equals defaultName; any
		// other name is rehashed with HashUtil.
		if (xtype == 17) {
			activeObject.externalCallName = defaultName;
			profileExternalCall.namingHash = hash;
			profileExternalCall.param = getFirstStrArg(parameter, null);
			profileExternalCall.xtype = xtype;
		} else {
			if (defaultName != null && tp.contains(defaultName)) {
				activeObject.externalCallName = defaultName.startsWith("com.ibm.ctg") ? cicsExternalCall.getCICSName(parameter) : getFirstStrArg(parameter, "Undefined_Name");
			} else {
				ParameterWrapper parameterWrapper = new ParameterWrapper(parameter);
				activeObject.externalCallName = getExternalCallName(defaultName, parameterWrapper);
				byte newXType = 11;
				try {
					newXType = ProfileAdapter.getExternalCall().getType(defaultName, parameterWrapper);
				} catch (Throwable th) {
					Logger.info("B009", th, 10);
				}
				
				if (newXType != 0) {
					xtype = newXType;
				}
			}
			
			profileExternalCall.xtype = xtype;
			profileExternalCall.namingHash = activeObject.externalCallName.equals(defaultName) ? hash : HashUtil.hash(activeObject.externalCallName);
		}
		
		AgentText.addExternalCallName(profileExternalCall.namingHash, activeObject.externalCallName);
	}
	
	/**
	 * The name falls back from the adapter's result to the first string argument (cut to 80
	 * characters) and then to defaultName; adapter exceptions are logged and count as no name.
	 */
	private String getExternalCallName(String defaultName, ParameterWrapper parameterWrapper) {
		String externalCallName = null;
		try {
			externalCallName = ProfileAdapter.getExternalCall().getName(defaultName, parameterWrapper);
		} catch (Throwable th) {
			Logger.info("B009", th, 10);
		}
		
		if (externalCallName == null) {
			externalCallName = getFirstStrArg(parameterWrapper.getParameter(), null);
		}
		
		if (externalCallName == null) {
			externalCallName = defaultName;
		}
		return externalCallName;
	}
	
	
	/**
	 * stat is the handle returned by start, and null means start skipped or failed, so there is
	 * nothing to close.
	 */
	@Override
	public void end(Object returnValue, Object stat, Throwable throwable) {
		if(stat == null) {
			return;
		}
		end0(returnValue, stat, throwable);
	}
	
	private void end0(Object returnValue, Object stat, Throwable throwable) {
		ActiveObject activeObject = activeObjectMeter.getOrNull();
		if (activeObject == null) {
			return;
		}
		// Request-stage calls were never pushed, so only the call state and the topology entry are
		// cleared, with no measuring or counting.
		if(UrlConnectionTrace.isRequestStage((PiExternalCall)stat) == true) {
			initializeStatus(activeObject);
			ProfileTopology.remove(CURRENT_THREAD.get().getId(), activeObject.outgoingType);
			return;
		}
		PiExternalCall profileExternalCallOrNull = null;
		try {
			activeObject.activeServiceStatusCode = 71;
			profileExternalCallOrNull = measureProfileOrNull(activeObject, stat, throwable);
			ensureChangedName(activeObject, profileExternalCallOrNull);
			// The exception text comes from the adapter's catchException, or null if it throws;
			// event code 1014 and the enable_externalcall_exception_event flag are passed through.
			ActiveObjectErrorRaiser.raiseEventOrProfileWhenOccurThrowable(activeObject, throwable, (short) 1014, catchExceptionOrNull(returnValue, stat, throwable), ConfigCache.getBoolean("enable_externalcall_exception_event"));
			//추가적인 부분이므로, 쓰로어블과 완전히 별개
			whenEnableTopologyMode(activeObject, profileExternalCallOrNull, returnValue);
			updateExternalCallInActiveObjectState(activeObject, profileExternalCallOrNull);
		} catch(Exception e) {
			activeObject.activeServiceStatusCode = 71;
			ActiveObjectErrorRaiser.whenOccurThrowable(e);
		} finally {
			// Runs even after an exception, so the next start on this active object is not
			// refused; popProfile gets null when stat was not a PiExternalCall.
			initializeStatus(activeObject);
			activeObject.popProfile(profileExternalCallOrNull);
			ProfileTopology.remove(CURRENT_THREAD.get().getId(), activeObject.outgoingType);
		}
	}
	
	/**
	 * Time is elapsed since the call's stime and CPU is the delta from its scpu; errTextKey is 1
	 * when a throwable ended the call. The guid is read from activeObject.externalCall, which is
	 * still set because initializeStatus runs later, in the finally block.
	 */
	private PiExternalCall measureProfileOrNull(ActiveObject activeObject, Object stat, Throwable throwable) {
		if(stat instanceof PiExternalCall) {
			PiExternalCall profileExternalCall = (PiExternalCall)stat;
			profileExternalCall.xtype = activeObject.externalCallType;
			profileExternalCall.time = ProfileUtil.calculateElapsedTime(activeObject.startTime, profileExternalCall.stime);
			profileExternalCall.cpu = ProfileUtil.calculateProfileExternalCallCpuTime(activeObject.startCpu)-profileExternalCall.scpu;
			profileExternalCall.errTextKey = (throwable != null) ? 1 : 0;
			profileExternalCall.guidOrNull = activeObject.externalCall != null ? activeObject.externalCall.guidOrNull : null;
			return profileExternalCall; 
		}
		return null;
	}
	
	/**
	 * Applies a name that changed on the active object while the call ran: the flag is consumed,
	 * and the new name is rehashed and registered.
	 */
	private void ensureChangedName(ActiveObject activeObject, PiExternalCall profileExternalCall) {
		if (activeObject.externalCallNameChanged && profileExternalCall != null) {
			activeObject.externalCallNameChanged = false;
			profileExternalCall.namingHash = HashUtil.hash(activeObject.externalCallName);
			AgentText.addExternalCallName(profileExternalCall.namingHash, activeObject.externalCallName);
		}
	}
	
	private String catchExceptionOrNull(Object returnValue, Object stat, Throwable throwable) {
		try {
			return ProfileAdapter.getExternalCall().catchException(returnValue, stat, throwable);
		} catch (Throwable th) {
			Logger.info("B009", th, 10);
			return null;
		}
	}
	
	private void updateExternalCallInActiveObjectState(ActiveObject activeObject, PiExternalCall profileExternalCall) {
		activeObject.externalCallCount++;
		// A null profile still counts as a call but adds no time.
		activeObject.externalCallTime += profileExternalCall != null ? profileExternalCall.time : 0;
	}
	
	private void initializeStatus(ActiveObject activeObject) {
		activeObject.externalCallStarted = false;
		activeObject.externalCall = null;
		activeObject.outgoingType = IncomingOutgoing.NONE;
	}
	
	
	/**
	 * Chooses how the outgoing info is built from externalCallType: 12 and 18 from the HTTP
	 * response, 19 as SAP, 11 as custom, and any other type from the thread's topology entry.
	 */
	private void whenEnableTopologyMode(ActiveObject activeObject, PiExternalCall profileExternalCallOrNull, Object returnValue) {
		if(StrictAssociateBaseConfigValue.enableTopologyMode() == false) {
			return;
		}
		if(profileExternalCallOrNull == null) {
			return;
		}
		if(activeObject.externalCallType == 12 || activeObject.externalCallType == 18) {
			createOutgoingHttp(activeObject, profileExternalCallOrNull, returnValue);
		} else if(activeObject.externalCallType == 19) {
			createOutgoingSap(profileExternalCallOrNull);
		} else if(activeObject.externalCallType == 11) {
			createOutgoingCustom(profileExternalCallOrNull);
		} else {
			createOutgoingOtherThings(activeObject, profileExternalCallOrNull);
		}
	}

	@SuppressWarnings("cast")
	private void createOutgoingOtherThings(ActiveObject activeObject, PiExternalCall profileExternalCallOrNull) {
		// Looks up this thread's outgoing topology entry by thread id; if there is none, or it is
		// not outgoing, no call info is set.
		PiTopology localTopology = (PiTopology)ProfileTopology.get(CURRENT_THREAD.get().getId(), IncomingOutgoing.OUTGOING);
		if(localTopology == null || localTopology.incomingOutgoing != IncomingOutgoing.OUTGOING) {
			return;
		}
		//원격지 주소가 없으면 CUSTOM 처리함
		if(localTopology.remoteAddress == null) {
			profileExternalCallOrNull.outgoingRemoteCallInfo = createCustomExternalCall(profileExternalCallOrNull.methodDescriptionHash);
			return;
		}
		
		//타입 13 은 원격지 IP/포트 정보로 구성하고
		if(activeObject.externalCallType == 13) {
			profileExternalCallOrNull.outgoingRemoteCallInfo = OutgoingRemoteCallInfoStatus.createRemoteIpPortCapturingCall((byte) 13, new IpPort(localTopology.remoteAddress, localTopology.remotePort)); 
		}else {
			//그렇지 않으면 CUSTOM 처리함
			profileExternalCallOrNull.outgoingRemoteCallInfo = createCustomExternalCall(profileExternalCallOrNull.methodDescriptionHash);
		}
	}
	private void createOutgoingSap(PiExternalCall profileExternalCallOrNull) {
		profileExternalCallOrNull.outgoingRemoteCallInfo = createSapExternalCall(profileExternalCallOrNull.methodDescriptionHash);
	}
	private void createOutgoingCustom(PiExternalCall profileExternalCallOrNull) {
		profileExternalCallOrNull.outgoingRemoteCallInfo = createCustomExternalCall(profileExternalCallOrNull.methodDescriptionHash);
	}
	private void createOutgoingHttp(ActiveObject activeObject, PiExternalCall profileExternalCallOrNull, Object returnValue) {
		// With no type in referenceForTopology, nothing is renamed and no outgoing info is built;
		// only the two listed type strings are handled.
		String type = (String)profileExternalCallOrNull.referenceForTopology.get("type");
		if(type == null) {
			return;
		}
		if(type.equals("URL_CONNECTION_RESPONSE")) {
			//URL CONNECTION 의 OUTGOING 원격 호출 정보 구성
			httpExternalCall.createOutgoingRemoteCallUrlConnection(profileExternalCallOrNull, activeObject);
			//URL CONNECTION 의 OUTGOING EXTERNALCALL 이름 재설정 및 에러 체크
			httpExternalCall.renameExternalCallAndErrorCheckUrlConnection(profileExternalCallOrNull, activeObject);
		} else if(type.equals("APACHE_HTTP_CLIENT ")) {
			//APACHE HTTP 의 OUTGOING 원격 호출 정보 구성
			apacheExternalCall.createOutgoingRemoteCallApacheHttp(activeObject, returnValue, profileExternalCallOrNull);
			//APACHE HTTP 의 OUTGOING EXTERNALCALL 이름 재설정 및 응답 데이터로 에러 체크
			apacheExternalCall.renameExternalCallAndErrorCheckApacheHttpClient(profileExternalCallOrNull, activeObject, returnValue);
		}
	}
	private OutgoingRemoteCallInfoStatus createSapExternalCall(int methodDescHash) {
		return OutgoingRemoteCallInfoStatus.createSapExternalCall(methodDescHash);
	}
	
	private OutgoingRemoteCallInfoStatus createCustomExternalCall(int methodDescHash) {
		// A method description hash of zero yields null, so such calls get no custom outgoing
		// info.
		return methodDescHash == 0 ? null : OutgoingRemoteCallInfoStatus.createCustomExternalCall(methodDescHash);
	}
	
	/**
	 * Returns the first string argument, cut to 80 characters plus "..." when longer (e.g. a
	 * 100-character argument becomes 83 characters); with no parameter or no string argument it
	 * returns defaultValue.
	 */
	private String getFirstStrArg(Parameter parameter, String defaultValue) {
		return parameter != null && parameter.getFirstString() != null ? (parameter.getFirstString().length() <= 80 ? parameter.getFirstString() : parameter.getFirstString().substring(0, 80)+ "...") : defaultValue;
	}

}
