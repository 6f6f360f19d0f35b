/*
 * Turns a thrown exception into a PiException profile entry and adds it to an active object. The
 * entry holds the class name, the message, stack text from ThreadStack.getStack, and start time
 * and CPU offsets taken from the active object. The one-argument form uses the current thread's
 * active object, while the two-argument form takes it as a parameter. Both forms do nothing when
 * an input is null.
 */
package aries.runtime.tracer.impl;

import aries.base.ThreadStack;
import aries.base.profile.IProfileException;
import aries.lang.profile.PiException;
import aries.runtime.tracer.ActiveObject;
import aries.runtime.tracer.ActiveObjectMeter;
import aries.runtime.tracer.AgentText;
import aries.runtime.tracer.ProfileUtil;

public class ProfileExceptionImpl implements IProfileException {
	private final ActiveObjectMeter activeObjectMeter = ActiveObjectMeter.getInstance();
	/**
	 * Passed as the count argument to ThreadStack.getStack in both profile methods.
	 */
	private static final int stack_trace_count = 20;
	
	@Override
	public void profile(Throwable throwable) {
		ActiveObject activeObject = activeObjectMeter.getOrNull();
		if (activeObject == null || throwable == null) {
			return;
		}
			
		PiException profileException = new PiException();
		profileException.name = throwable.getClass().getName();
		profileException.message = throwable.getMessage();
		profileException.stacks = AgentText.addThreadStack(ThreadStack.getStack(throwable, 0, ProfileExceptionImpl.stack_trace_count)) ;
		profileException.stime = ProfileUtil.calculateStartTime(activeObject.startTime);
		profileException.scpu = ProfileUtil.calculateProfileMethodCpuTime(activeObject.startCpu);
		
		ProfileUtil.addProfile(activeObject, profileException);		
	}
	
	@Override
	public void profile(Object obj, Throwable throwable) {
		if(obj == null || throwable == null) {
			return;
		}
		
		// Callers must pass an ActiveObject; any other type fails here with a ClassCastException
		// that is not caught.
		ActiveObject activeObject = (ActiveObject)obj;
		PiException profileException = new PiException();
		profileException.name = throwable.getClass().getName();
		profileException.message = throwable.getMessage();
		profileException.stacks = AgentText.addThreadStack(ThreadStack.getStack(throwable, 0, ProfileExceptionImpl.stack_trace_count)) ;
		profileException.stime = ProfileUtil.calculateStartTime(activeObject.startTime);
		profileException.scpu = ProfileUtil.calculateProfileMethodCpuTime(activeObject.startCpu);
		ProfileUtil.addProfile(activeObject, profileException);		
	}
}
