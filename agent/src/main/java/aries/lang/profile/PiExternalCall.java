package aries.lang.profile;

import java.util.HashMap;
import java.util.Map;

public class PiExternalCall extends PiData {
	public int time;
	public int cpu;
	public OutgoingRemoteCallInfoStatus outgoingRemoteCallInfo;
	public byte xtype;
	public int namingHash;
	public int methodDescriptionHash;
	public int errTextKey;
	public String guidOrNull;
	public String param;
	/** what the http tracers keep between request and response (connection, request, headers) */
	public final Map<String, Object> referenceForTopology = new HashMap<String, Object>();

	public PiExternalCall(int stime, int scpu) {
		super((byte) 32, stime, scpu);
	}
}
