package com.aries.data.rawdata;

import aries.lang.profile.IpPort;

import java.io.Serializable;

/** A remote call made by this transaction; the receiver parts are zero while it is not known. */
public class OutgoingRemoteCallInfoRawData implements Serializable {
	private static final long serialVersionUID = 1L;

	public final byte remoteCallType;
	public final IpPort remoteIpPortOrNull;
	public final long remoteCallKeyOrZero;
	public final short receiverSidOrZero;
	public final int receiverInstanceOidOrZero;
	public final int fullMethodDescriptionHashKeyOrZero;

	public OutgoingRemoteCallInfoRawData(byte remoteCallType, IpPort remoteIpPortOrNull, long remoteCallKeyOrZero,
			short receiverSidOrZero, int receiverInstanceOidOrZero, int fullMethodDescriptionHashKeyOrZero) {
		this.remoteCallType = remoteCallType;
		this.remoteIpPortOrNull = remoteIpPortOrNull;
		this.remoteCallKeyOrZero = remoteCallKeyOrZero;
		this.receiverSidOrZero = receiverSidOrZero;
		this.receiverInstanceOidOrZero = receiverInstanceOidOrZero;
		this.fullMethodDescriptionHashKeyOrZero = fullMethodDescriptionHashKeyOrZero;
	}
}
