package aries.lang.profile;

import aries.util.ObjectToStringV2;

/**
 * One item of a transaction profile. profileType: 16 method, -48 parameter, -32 return, 48 sql,
 * 64 fetch, 32 external call, -128 file, -112 socket, -96 exception, -80 thread, 80 message,
 * 96 db message, 1 error. stime/scpu: start time and cpu time from the transaction start.
 */
public abstract class PiData {
	public final byte profileType;
	public int idx;
	public int pidx = -1;
	public int stime;
	public int scpu;

	protected PiData(byte profileType) {
		this.profileType = profileType;
	}

	protected PiData(byte profileType, int stime, int scpu) {
		this(profileType);
		this.stime = stime;
		this.scpu = scpu;
	}

	public String toString() {
		return ObjectToStringV2.toString(this);
	}
}
