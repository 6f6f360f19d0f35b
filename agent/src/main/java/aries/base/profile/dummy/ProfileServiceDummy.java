/*
 * Provides one shared IProfileService that records nothing. Both start overloads return null, the
 * reject and return queries give false, 0 or null, and the GUID, user, client-IP and leak-checker
 * hooks discard their arguments.
 */
package aries.base.profile.dummy;

import aries.base.Parameter;
import aries.base.profile.IProfileService;

public class ProfileServiceDummy implements IProfileService {
	// Field
	private static ProfileServiceDummy instance = new ProfileServiceDummy();
	
	public static ProfileServiceDummy getInstance() { return instance; }
	
	// Interface
	@Override
	public Object start(int methodHash, String methodName, Object request, Object response) { return null; }
	/**
	 * Ignores stat, so the null from start is accepted; the three-argument end also drops the
	 * return value.
	 */
	@Override
	public void end(Object stat, Throwable throwable) { }
	@Override
	public Object start(int originHash, String originFullDescriptor, int hash, String fullDescriptor, Parameter parameter) { return null; }
	@Override
	public void end(Object rtn, Object stat, Throwable throwable) { }
	/**
	 * Returns false for any stat, so reject never signals a rejection.
	 */
	@Override
	public boolean reject(Object stat) { return false;}
	/**
	 * returnBoolean, returnInt and returnObject give the type's default: false, 0 and null.
	 */
	@Override
	public boolean returnBoolean(Object stat) { return false; }
	@Override
	public int returnInt(Object stat) { return 0;}
	@Override
	public Object returnObject(Object stat) { return null; }
	/**
	 * Each ByParameter and ByReturn pair differs only in taking a Parameter or a return value.
	 */
	@Override
	public void setGuidByParameter(int hash, String fullDescriptor, Parameter parameter) { }
	@Override
	public void setGuidByReturn(int hash, String fullDescriptor, Object returnValue) { }	
	@Override
	public void setUserByParameter(int hash, String fullDescriptor, Parameter parameter) { }
	@Override
	public void setUserByReturn(int hash, String fullDescriptor, Object returnValue) { }	
	@Override
	public void setClientIpByParameter(int hash, String fullDescriptor, Parameter parameter) { }
	@Override
	public void setClientIpByReturn(int hash, String fullDescriptor, Object returnValue) { }	
	@Override
	public void sendGuidByHttp(int hash, String fullDescriptor, Parameter parameter) { }
	@Override
	public void leakCheckerOpen(String id, int index) { }
	@Override
	public void leakCheckerClose(String id, int index) { }
}
