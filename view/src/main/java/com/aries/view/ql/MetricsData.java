package com.aries.view.ql;

/** One searched value: a metric of an object at a time, or a count of an error type (by application). */
public class MetricsData {
	private short sid;
	private byte otype;
	private short mxid;
	private int oid;
	private long time;
	private double value;
	private short errorType;
	private int count;
	private String applicationName;
	private int applicationNameKey;

	public MetricsData() {
	}

	public MetricsData(short sid, byte otype, short mxid, int oid, long time, double value) {
		this.sid = sid;
		this.otype = otype;
		this.mxid = mxid;
		this.oid = oid;
		this.time = time;
		this.value = value;
	}

	public MetricsData(short sid, short errorType, long time, int count, String applicationName, int applicationNameKey) {
		this.sid = sid;
		this.errorType = errorType;
		this.time = time;
		this.count = count;
		this.value = count;
		this.applicationName = applicationName;
		this.applicationNameKey = applicationNameKey;
	}

	public short getSid() {
		return sid;
	}

	public byte getOtype() {
		return otype;
	}

	public short getMxid() {
		return mxid;
	}

	public int getOid() {
		return oid;
	}

	public long getTime() {
		return time;
	}

	public double getValue() {
		return value;
	}

	public short getErrorType() {
		return errorType;
	}

	public void setErrorType(short errorType) {
		this.errorType = errorType;
	}

	public int getCount() {
		return count;
	}

	public void setCount(int count) {
		this.count = count;
		this.value = count;
	}

	public String getApplicationName() {
		return applicationName;
	}

	public int getApplicationNameKey() {
		return applicationNameKey;
	}
}
