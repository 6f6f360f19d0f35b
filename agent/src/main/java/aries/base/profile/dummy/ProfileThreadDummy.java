/*
 * Holds one shared IProfileThread whose thread start, end and constructor hooks ignore their
 * arguments.
 */
package aries.base.profile.dummy;

import aries.base.profile.IProfileThread;

public class ProfileThreadDummy implements IProfileThread {
	// Field
	private static ProfileThreadDummy instance = new ProfileThreadDummy();
	
	public static ProfileThreadDummy getInstance() { return instance;}
	
	// Interface
	@Override
	public void profile(Thread master, String threadName) { }
	@Override
	public void profile(Thread master, Thread parentThread) { }
	@Override
	public void end(Thread thread, Throwable throwable) { }
	@Override
	public void constructor(Object object) { }
	/**
	 * invokeStart returns null, and invokeEnd ignores the object and throwable it receives.
	 */
	@Override
	public Object invokeStart(Object object) { return null; }
	@Override
	public void invokeEnd(Object object, Throwable throwable) { }
}
