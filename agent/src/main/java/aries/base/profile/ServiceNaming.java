/*
 * Routes static naming calls to one replaceable IServiceNaming implementation, which is
 * ServiceNamingDummy until set installs another. Each public name constant is paired with a JVM
 * method descriptor, and because several static methods share a name, the descriptor is what tells
 * those overloads apart.
 */
package aries.base.profile;

import aries.base.Parameter;
import aries.base.profile.dummy.ServiceNamingDummy;

public class ServiceNaming {
	// Field
	public static final String NAMING_BY_PARAMETER = "naming";	
	/**
	 * Descriptor for naming(int, String, Parameter) returning void; NAMING_BY_RETURN below reuses
	 * "naming" with a (String, Object, int) descriptor.
	 */
	public static final String NAMING_BY_PARAMETER_SIGNATURE = "(ILjava/lang/String;Laries/base/Parameter;)V";
	public static final String NAMING_BY_RETURN = "naming";
	public static final String NAMING_BY_RETURN_SIGNATURE = "(Ljava/lang/String;Ljava/lang/Object;I)V";
	public static final String NAMING_USE_INNER = "namingUseInner";
	public static final String NAMING_USE_INNER_SIGNATURE = "(ILjava/lang/String;Laries/base/Parameter;)V";
	public static final String APPEND_NAMING = "appendNaming";
	public static final String APPEND_NAMING_SIGNATURE = "(ILjava/lang/String;)V";
	public static final String APPEND_NAMING_BY_PARAMETER = "appendNaming";
	public static final String APPEND_NAMING_BY_PARAMETER_SIGNATURE = "(ILjava/lang/String;Laries/base/Parameter;)V";
	public static final String APPEND_NAMING_BY_RETURN = "appendNaming";
	public static final String APPEND_NAMING_BY_RETURN_SIGNATURE = "(Ljava/lang/String;Ljava/lang/Object;I)V";
	/**
	 * Shared by all static calls; while it holds the dummy, each call does nothing.
	 */
	private static IServiceNaming profile = ServiceNamingDummy.getInstance();
	
	// Constructor
	private ServiceNaming() { }
	
	// Setter
	public static void set(IServiceNaming impl) {
		// Null restores the dummy, so profile is never null and the forwarders need no check.
		if(impl == null) profile = ServiceNamingDummy.getInstance();
		else profile = impl;
	}
	
	// Interface
	public static void naming(int hash, String fullDescriptor, Parameter parameter) { profile.naming(hash, fullDescriptor, parameter); }
	/**
	 * hash arrives last here but is passed first, as the interface orders it.
	 */
	public static void naming(String fullDescriptor, Object returnValue, int hash) { profile.naming(hash, fullDescriptor, returnValue); }
	public static void namingUseInner(int hash, String fullDescriptor, Parameter parameter) { profile.namingUseInner(hash, fullDescriptor, parameter); }
	/**
	 * As in the two overloads below, hash is taken but not forwarded.
	 */
	public static void appendNaming(int hash, String fullDescriptor) { profile.appendNaming(fullDescriptor); }
	public static void appendNaming(int hash, String fullDescriptor, Parameter parameter) { profile.appendNaming(fullDescriptor, parameter); }
	public static void appendNaming(String fullDescriptor, Object returnValue, int hash) { profile.appendNaming(fullDescriptor, returnValue); }
}
