/*
 * Immutable record of an incoming remote call: its remote key, the caller's domain id and the
 * caller's oid. toString joins the three values through VarargsToString.
 */
package aries.runtime.tracer;

import aries.util.VarargsToString;

public class IncomingRemoteCallInfoStatus {
	public final long remoteCallKey; // remote key
	public final short callerDomainId; // 호출 도메인
	public final int callerOid; // 호출한 ao id

	public IncomingRemoteCallInfoStatus(long remoteCallKey, short callerDomainId, int callerOid) {
		this.remoteCallKey = remoteCallKey;
		this.callerDomainId = callerDomainId;
		this.callerOid = callerOid;
	}

	@Override
	public String toString() {
		return VarargsToString.toString(remoteCallKey, callerDomainId, callerOid);
	}

}
