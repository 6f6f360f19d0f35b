package aries.lang.profile;

/** Where an outgoing call went: its remote call type and either a remote call key or the remote ip/port. */
public class OutgoingRemoteCallInfoStatus {
	public final byte remoteCallType;
	public final IpPort remoteIpPortOrNull;
	public final long remoteCallKeyOrZero;
	public final short receiverSidOrZero;
	public final int receiverInstanceOidOrZero;
	public final int fullMethodDescriptionHashKeyOrZero;

	private OutgoingRemoteCallInfoStatus(byte remoteCallType, IpPort remoteIpPortOrNull, long remoteCallKeyOrZero,
			short receiverSidOrZero, int receiverInstanceOidOrZero, int fullMethodDescriptionHashKeyOrZero) {
		this.remoteCallType = remoteCallType;
		this.remoteIpPortOrNull = remoteIpPortOrNull;
		this.remoteCallKeyOrZero = remoteCallKeyOrZero;
		this.receiverSidOrZero = receiverSidOrZero;
		this.receiverInstanceOidOrZero = receiverInstanceOidOrZero;
		this.fullMethodDescriptionHashKeyOrZero = fullMethodDescriptionHashKeyOrZero;
	}

	public static OutgoingRemoteCallInfoStatus createRemoteCallKeyConnectible(byte remoteCallType, long remoteCallKey) {
		return new OutgoingRemoteCallInfoStatus(remoteCallType, null, remoteCallKey, (short) 0, 0, 0);
	}

	public static OutgoingRemoteCallInfoStatus createRemoteCallKeyConnectible(byte remoteCallType, long remoteCallKey,
			short receiverSid, int receiverInstanceOid) {
		return createRemoteCallKeyConnectible(remoteCallType, remoteCallKey, receiverSid, receiverInstanceOid, null);
	}

	public static OutgoingRemoteCallInfoStatus createRemoteCallKeyConnectible(byte remoteCallType, long remoteCallKey,
			short receiverSid, int receiverInstanceOid, IpPort remoteIpPortOrNull) {
		return new OutgoingRemoteCallInfoStatus(remoteCallType, remoteIpPortOrNull, remoteCallKey, receiverSid, receiverInstanceOid, 0);
	}

	public static OutgoingRemoteCallInfoStatus createRemoteIpPortCapturingCall(byte remoteCallType, IpPort remoteIpPort) {
		return new OutgoingRemoteCallInfoStatus(remoteCallType, remoteIpPort, 0L, (short) 0, 0, 0);
	}

	/** remote call type 11 (custom) */
	public static OutgoingRemoteCallInfoStatus createCustomExternalCall(int fullMethodDescriptionHashKey) {
		return new OutgoingRemoteCallInfoStatus((byte) 11, null, 0L, (short) 0, 0, fullMethodDescriptionHashKey);
	}

	/** remote call type 19 (SAP) */
	public static OutgoingRemoteCallInfoStatus createSapExternalCall(int fullMethodDescriptionHashKey) {
		return new OutgoingRemoteCallInfoStatus((byte) 19, null, 0L, (short) 0, 0, fullMethodDescriptionHashKey);
	}
}
