package aries.lang.record;

import aries.core.OID;
import aries.core.SystemOidUtil;
import aries.util.DateUtil;
import aries.util.TcpUtil;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class ThreadDumpListRecord extends AbstractRecord implements ITimedRecord {
	private long time;
	private int oid;
	private long dumpid;
	private int interval;
	private int count;
	private String procName;

	public ThreadDumpListRecord() {
		super();
		recordType = 0x0135;
	}

	public long getTime() {
		return time;
	}

	public void setTime(long time) {
		this.time = time;
	}

	public int getOid() {
		return oid;
	}

	public void setOid(int oid) {
		this.oid = oid;
	}

	/**
	 * getTimeoffset and setTimeoffset are aliases for the interval field; there is no separate
	 * offset value.
	 */
	public int getTimeoffset() {
		return getInterval();
	}

	public void setTimeoffset(int timeoffset) {
		setInterval(timeoffset);
	}

	public long getDumpid() {
		return dumpid;
	}

	public void setDumpid(long dumpid) {
		this.dumpid = dumpid;
	}

	public String toString() {
		StringBuffer sb = new StringBuffer();
		sb.append("ThreadDumpListRecord ");
		sb.append(DateUtil.getTimestampString(this.time));
		sb.append(" oid=").append(SystemOidUtil.toString(new OID(this.oid)));
		sb.append(" interval=").append(this.interval);
		sb.append(" count=").append(this.count);
		sb.append(" dumpid=").append(this.dumpid);
		return sb.toString();
	}

	/**
	 * After the optional time, the layout is oid, dumpid, interval and count (each written with
	 * setint3), then procName as a tiny string. Unlike ThreadDumpDataRecord, dumpid comes before
	 * the interval.
	 */
	protected void write(OutputStream out, boolean db) throws IOException {
		if (db == false)
			TcpUtil.setlong(out, this.time);
		TcpUtil.setint(out, this.oid);
		TcpUtil.setlong(out, this.dumpid);
		TcpUtil.setint3(out, this.interval);
		TcpUtil.setint3(out, this.count);
		TcpUtil.settinystring(out, this.procName);
	}

	/**
	 * Must receive the same db flag as write, or the missing or extra time field shifts every
	 * later value.
	 */
	protected IRecord read(InputStream in, boolean db) {
		if (db == false)
			this.time = TcpUtil.getlong(in);
		this.oid = TcpUtil.getint(in);
		this.dumpid = TcpUtil.getlong(in);
		this.interval = TcpUtil.getint3(in);
		this.count = TcpUtil.getint3(in);
		this.procName = TcpUtil.gettinystring(in);
		return this;
	}

	public void setInterval(int interval) {
		this.interval = interval;
	}

	public int getInterval() {
		return this.interval;
	}

	public void setCount(int count) {
		this.count = count;
	}

	public int getCount() {
		return this.count;
	}

	public void setProcName(String procName) {
		this.procName = procName;
	}

	public String getProcName() {
		return this.procName;
	}
}
