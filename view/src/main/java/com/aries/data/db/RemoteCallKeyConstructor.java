package com.aries.data.db;

/** Text form of a remote call key, as the data server indexes caller and receiver transactions. */
public class RemoteCallKeyConstructor {

	public static String construct(long remoteCallKey) {
		return Long.toString(remoteCallKey);
	}
}
