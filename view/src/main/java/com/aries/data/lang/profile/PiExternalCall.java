package com.aries.data.lang.profile;

import com.aries.data.rawdata.OutgoingRemoteCallInfoRawData;

public class PiExternalCall extends PiData {
	private static final long serialVersionUID = 1L;

	public int stime;
	public int scpu;
	public int time;
	public int cpu;
	public int namingHash;
	public int methodDescriptionHash;
	public String guidOrNull;
	public OutgoingRemoteCallInfoRawData outgoingRemoteCallInfo;

	public PiExternalCall() {
		super((byte) 32);
	}
}
