/*
 * Offers a single shared IProfileRmi where sending a GUID, ending that send and invoking the
 * remote setter all do nothing.
 */
package aries.base.profile.dummy;

import aries.base.profile.IProfileRmi;

public class ProfileRmiDummy implements IProfileRmi {
	// Field
	private static ProfileRmiDummy instance = new ProfileRmiDummy();
	
	public static ProfileRmiDummy getInstance() { return instance; }
	
	// Interface
	@Override
	public void sendGuid(Object rmiRemoteObject, int originHash, String originFullDescriptor, int hash, String name) { }
	@Override
	public void sendGuidEnd(Object rmiRemoteObject) { }
	/**
	 * Returns null rather than echoing the guid argument back.
	 */
	@Override
	public String receiveGuid(String guid, long outGoingKey, short domainId, int agentId) { return null; }
	@Override
	public void invokeSetGuidRemoteMethod(Object self) { }
}
