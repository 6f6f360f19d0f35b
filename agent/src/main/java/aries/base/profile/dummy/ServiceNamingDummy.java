/*
 * Serves as the default IServiceNaming behind ServiceNaming, which holds it as its initial value
 * and reinstalls it whenever set receives null; every method ignores its arguments.
 */
package aries.base.profile.dummy;

import aries.base.Parameter;
import aries.base.profile.IServiceNaming;

public class ServiceNamingDummy implements IServiceNaming {
	// Field
	private static ServiceNamingDummy instance = new ServiceNamingDummy();
	
	public static ServiceNamingDummy getInstance() { return instance; }

	// Interface
	@Override public void naming(int hash, String fullDescriptor, Parameter parameter) { }
	@Override public void naming(int hash, String fullDescriptor, Object returnValue) { }
	@Override public void namingUseInner(int hash, String fullDescriptor, Parameter parameter) { }
	/**
	 * The appendNaming overloads get no hash, because ServiceNaming drops it before forwarding.
	 */
	@Override public void appendNaming(String fullDescriptor) { }
	@Override public void appendNaming(String fullDescriptor, Parameter parameter) { }
	@Override public void appendNaming(String fullDescriptor, Object returnValue) { }
}
