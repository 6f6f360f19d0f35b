/*
 * Traces service-bus pipeline steps through two objects received as rc and mc, reading their
 * values only through reflection by method name. start exchanges the transaction GUID with a
 * variable on mc and then records a profile line; end records only the profile line. Both paths
 * run addProfile, which may rename and rehash the transaction's service and raises event 1001 when
 * a fault variable is present. Any reflection failure becomes a profile line holding the exception
 * text.
 */
package aries.runtime.tracer.impl;

import aries.base.config.ConfigCache;
import aries.base.profile.IProfileOSB;
import aries.runtime.tracer.ActiveObject;
import aries.runtime.tracer.ActiveObjectErrorRaiser;
import aries.runtime.tracer.ActiveObjectMeter;
import aries.runtime.tracer.ConstraintOptions;
import aries.runtime.tracer.ProfileUtil;
import aries.util.HashUtil;

import java.lang.reflect.Method;

public class ProfileOSBImpl implements IProfileOSB {
	/**
	 * One meter shared by every instance of the class.
	 */
	private static ActiveObjectMeter activeMeter = ActiveObjectMeter.getInstance();

	@Override
	public void start(Object rc, Object mc) {
		try {
			ActiveObject activeObject = activeMeter.getOrNull();
			if (activeObject == null || rc == null || mc == null) {
				return;
			}

			// Both methods are looked up on mc's runtime class on each call; a missing one throws,
			// and the error is recorded as a profile line.
			Method getMethod = mc.getClass().getMethod("getVariableValue",String.class);
			Method setMethod = mc.getClass().getMethod("setVariableValue",String.class,Object.class);

			// If mc has no GUID, the transaction's GUID is written into it; otherwise the incoming
			// one is adopted after the length limit.
			Object guid = getMethod.invoke(mc,ConfigCache.getValue("guid_http_header_key"));
			if (guid == null) {
				setMethod.invoke(mc, ConfigCache.getValue("guid_http_header_key"),activeObject.guid);
			} else {
				activeObject.guid = ConstraintOptions.guidMaxLength(guid.toString());
				ProfileUtil.addProfile(activeObject,"RECV GUID=" +activeObject.guid);
			}
			addProfile(mc,rc,getMethod,"ESB:S:",activeObject);
		} catch (Throwable thr) {
			ProfileUtil.addProfile(thr.toString());
		}
	}

	@Override
	public void end(Object rc, Object mc) {
		try {
			ActiveObject activeObject = activeMeter.getOrNull();
			if (activeObject == null || rc == null || mc == null) {
				return;
			}

			Method getMethod = mc.getClass().getMethod("getVariableValue",String.class);
			addProfile(mc,rc,getMethod,"ALSB:E:",activeObject);
		} catch (Throwable thr) {
			ProfileUtil.addProfile(thr.toString());
		}
	}

	private void addProfile(Object mc,Object rc,Method method,String typeString,ActiveObject activeObject) {
		Object fault = getValue(mc,method,"fault"); //fault
		Object operation = getValue(mc,method,"operation"); // fault(operation=CreateUsers) or (operation=null)
		Object node = getValue(rc, "getNodeName"); // 노드 이름 (가장 바깥에 있는 Service)
		Object pipeName = getValue(rc,"getPipelineName"); // 파이프 이름
		Object stageName = getValue(rc,"getStageName"); // 스테이지 이름
		// Concatenating with "" turns a null result into the text "null".
		Object serviceName = "" + getValue(rc,"getServiceRef"); // 서비스 이름 (Business구성 Service)
		// For example, serviceRef "Proxy Foo/Bar" keeps "Foo/Bar" after the first space, giving
		// "SOB:Foo/Bar" if the current name contains "Message", otherwise "SOA:Foo/Bar". The new
		// name starts with "SO", so later calls keep it.
		if (activeObject.serviceName != null && !activeObject.serviceName.startsWith("SO")) { //process에서 만들 serviceName이 유지
			String nm = serviceName.toString().trim();
			int x = nm.indexOf(" ");
			if (activeObject.serviceName.contains("Message")) { //Message로 시작하는 Proxy Service
				activeObject.serviceName = "SOB:"+ (x > 0 ? nm.substring(x + 1) : nm);
			} else { //Proxy Service는 Service로 구성 (Proxy Service로 지칭)
				activeObject.serviceName = "SOA:"+(x > 0 ? nm.substring(x + 1) : nm);
			}
			activeObject.serviceHash = HashUtil.hash(activeObject.serviceName);
		}
		// ESB:S: start | ALSB:E: end
		// node와 operation value만 동일하고 나머지 값은 달라서 트랜젝션의 진입점을 찾고 끊어서 매핑할때 진입점 + fault 값으로 넣어줘야 함.
		StringBuilder sb = new StringBuilder(typeString);
		sb.append(serviceName);
		if (node != null) { sb.append(" ,node=").append(node); }
		if (pipeName != null) { sb.append(" ,pipe=").append(pipeName); }
		if (stageName != null) { sb.append(" ,stage=").append(stageName); }
		if (operation != null) { sb.append(" ,operation=").append(operation); }
		// A present fault adds the marker here and also raises event 1001 below.
		if (fault != null) { sb.append(" ,fault=true"); }

		ProfileUtil.addProfile(activeObject, sb.toString());
		if (fault != null) {
			ActiveObjectErrorRaiser.raiseEventOrProfileWhenOccur(activeObject, (short) 1001,
					fault.toString(), ConfigCache.getBoolean("enable_service_exception_event"), false);
		}

	}

	/**
	 * Any failure returns null, so an unreadable variable is simply left out of the line.
	 */
	private Object getValue(Object object,Method method,String parameter) {
		try {
			return method.invoke(object,parameter);
		} catch (Throwable throwable) {
			return null;
		}
	}

	/**
	 * Calls a public no-argument method by name; a missing method or a failing call yields null.
	 */
	private Object getValue(Object object,String callName) {
		if (object == null) {
			return null;
		}
		try {
			Method method = object.getClass().getMethod(callName);
			return method.invoke(object);
		} catch (Throwable throwable) {
			return null;
		}

	}
}
