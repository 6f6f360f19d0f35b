/*
 * Supplies a do-nothing IAdapterCustomMethod as one shared instance, created once when the class
 * initializes.
 */
package aries.base.profile.dummy;

import aries.base.ParameterWrapper;
import aries.base.profile.IAdapterCustomMethod;

public class AdapterCustomMethodDummy implements IAdapterCustomMethod {
	// Field
	private static AdapterCustomMethodDummy instance = new AdapterCustomMethodDummy();
	
	public static AdapterCustomMethodDummy getInstance() { return instance; }

	/**
	 * Returns null for every call, and end ignores all its arguments, so the pair records nothing.
	 */
	@Override public Object start(int originHash, String originFullDescriptor, int hash, String fullDescriptor, ParameterWrapper parameterWrapper) { return null; }
	@Override public void end(Object returnValue, Object stat, Throwable throwable) { }
}
