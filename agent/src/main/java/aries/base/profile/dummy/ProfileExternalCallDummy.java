/*
 * Offers a single shared IProfileExternalCall whose start returns null and whose end ignores the
 * result, stat and throwable it receives.
 */
package aries.base.profile.dummy;

import aries.base.Parameter;
import aries.base.profile.IProfileExternalCall;

public class ProfileExternalCallDummy implements IProfileExternalCall {
	// Field
	private static ProfileExternalCallDummy instance = new ProfileExternalCallDummy();
	
	public static ProfileExternalCallDummy getInstance() { return instance;}

	/**
	 * The type byte and both hash and descriptor pairs are accepted and dropped.
	 */
	@Override public Object start(byte type, int originHash, String originFullDescriptor, int hash, String name, Parameter parameter) { return null; }
	@Override public void end(Object returnValue, Object stat, Throwable thr) { }
}
