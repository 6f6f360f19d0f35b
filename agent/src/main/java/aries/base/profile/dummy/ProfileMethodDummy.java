/*
 * Supplies a shared IProfileMethod whose start returns null and whose other methods do nothing.
 */
package aries.base.profile.dummy;

import aries.base.Parameter;
import aries.base.profile.IProfileMethod;

public class ProfileMethodDummy implements IProfileMethod {
	// Field
	private static ProfileMethodDummy instance = new ProfileMethodDummy();
	
	public static ProfileMethodDummy getInstance() { return instance;}
	
	// Interface
	public Object start(int hash, String fullDescriptor) { return null; }
	/**
	 * Both end overloads ignore stat, so the null from start, or any other value, is accepted.
	 */
	public void end(Object stat) { }
	public void end(Object stat, Throwable throwable) { }
	public void capture(int hash, String fullDescriptor, Parameter parameter) { }
	public void capture(int hash, String fullDescriptor, Object returnValue) { }
	public void stackTrace(String targetKey) { }
}
