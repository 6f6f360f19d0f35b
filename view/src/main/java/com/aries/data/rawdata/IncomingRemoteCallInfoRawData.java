package com.aries.data.rawdata;

import java.io.Serializable;

/** The caller side of a remote call that started this transaction. */
public class IncomingRemoteCallInfoRawData implements Serializable {
	private static final long serialVersionUID = 1L;

	public final long remoteCallKey;
	public final short callerDomainId;
	public final int callerOid;

	public IncomingRemoteCallInfoRawData(long remoteCallKey, short callerDomainId, int callerOid) {
		this.remoteCallKey = remoteCallKey;
		this.callerDomainId = callerDomainId;
		this.callerOid = callerOid;
	}
}
