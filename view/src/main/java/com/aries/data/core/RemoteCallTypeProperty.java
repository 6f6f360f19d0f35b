package com.aries.data.core;

/**
 * Whether calls of a remote call type carry the remote call key to the receiving agent, so that the caller
 * and the receiver transactions can be joined: HTTP (12), HTTPS (18) and RMI (16), as the agent sends them.
 */
public class RemoteCallTypeProperty {

	public static boolean isRemoteCallKeyConnectible(byte remoteCallType) {
		return remoteCallType == 12 || remoteCallType == 16 || remoteCallType == 18;
	}
}
