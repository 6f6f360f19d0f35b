/*
 * Profiles a custom method call inside the current thread's active object. start pushes a PiMethod
 * stamped with elapsed and CPU offsets from the active object's start. end, given that same
 * PiMethod back as stat, turns the offsets into durations, reports any throwable and pops the
 * profile. Both do nothing without an active object, and internal failures go to
 * ActiveObjectErrorRaiser.
 */
package aries.runtime.tracer.adapter;

import aries.base.ParameterWrapper;
import aries.base.config.ConfigCache;
import aries.base.log.Logger;
import aries.base.profile.IAdapterCustomMethod;
import aries.lang.profile.PiMethod;
import aries.runtime.tracer.ActiveObject;
import aries.runtime.tracer.ActiveObjectErrorRaiser;
import aries.runtime.tracer.ActiveObjectMeter;
import aries.runtime.tracer.AgentText;
import aries.runtime.tracer.ProfileUtil;

public class DefaultCustomMethod implements IAdapterCustomMethod {
	private final ActiveObjectMeter activeObjectMeter;

	{
		activeObjectMeter = ActiveObjectMeter.getInstance();
	}

	public Object start(int originHash, String originFullDescriptor, int hash, String fullDescriptor, ParameterWrapper parameterObject) {
		try {
			final ActiveObject activeObject = activeObjectMeter.getOrNull();
			if (activeObject == null) {
				return null;
			}

			final PiMethod profile = new PiMethod(originHash, ProfileUtil.calculateStartTime(activeObject.startTime),
					ProfileUtil.calculateProfileMethodCpuTime(activeObject.startCpu), true);
			AgentText.addMethod(originHash, originFullDescriptor);
			activeObject.pushProfile(profile);
			return profile;
		} catch (Exception e) {
			ActiveObjectErrorRaiser.whenOccurThrowable(e);
		}
		return null;
	}

	public void end(Object returnObject, Object stat, Throwable throwable) {
		// A null stat means start returned no profile, so there is nothing to close.
		if (stat == null) {
			return;
		}

		try {
			final ActiveObject activeObject = activeObjectMeter.getOrNull();
			if (activeObject == null) {
				return;
			}
			final PiMethod profile = (PiMethod) stat;
			// Duration is the end offset minus the start offset; for example, stime 120 and an end
			// offset of 150 give a time of 30.
			profile.time = ProfileUtil.calculateStartTime(activeObject.startTime) - profile.stime;
			profile.cpu = ProfileUtil.calculateProfileMethodCpuTime(activeObject.startCpu) - profile.scpu;
			String ce = null;
			// Exception text from the method adapter is optional; if fetching it fails, the
			// failure is logged and ce stays null.
			try {
				ce = ProfileAdapter.getMethod().catchException(throwable);
			} catch (Throwable e) {
				Logger.info("B009", e, 10);
			}
			ActiveObjectErrorRaiser.raiseEventOrProfileWhenOccurThrowable(activeObject, throwable, ce,
					ConfigCache.getBoolean("enable_method_exception_event"));
			activeObject.popProfile(profile);
		} catch (Exception e) {
			ActiveObjectErrorRaiser.whenOccurThrowable(e);
		}
	}
}
