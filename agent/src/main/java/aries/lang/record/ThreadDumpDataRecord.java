/*
 * Represents one thread dump of an object: its time, oid, time offset, dump id and an array of
 * ThreadPerfStack entries. write and read define the same layout: a header, a short thread count,
 * and then for each thread its name, tid, cpu, state and service flag. The service id and txid
 * follow only when that flag is 1, and then come a short frame count and the int frames. Decoding
 * depends on the flag and both counts matching what was written.
 */
package aries.lang.record;

import aries.core.OID;
import aries.core.SystemOidUtil;
import aries.util.DateUtil;
import aries.util.TcpUtil;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class ThreadDumpDataRecord extends AbstractRecord implements ITimedRecord {
	private long time;
	private int oid;
	private int timeoffset;
	private long dumpid;
	private ThreadPerfStack[] threads;

	public ThreadDumpDataRecord() {
		super();
		recordType = 0x0136;
		// Starting with an empty array lets toString and write report zero threads before any are
		// set; both also treat a null array as zero.
		this.threads = new ThreadPerfStack[0];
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

	public int getTimeoffset() {
		return timeoffset;
	}

	public void setTimeoffset(int timeoffset) {
		this.timeoffset = timeoffset;
	}

	public long getDumpid() {
		return dumpid;
	}

	public void setDumpid(long dumpid) {
		this.dumpid = dumpid;
	}

	public ThreadPerfStack[] getThreadPerfStacks() {
		return threads;
	}

	public void setThreadPerfsStacks(ThreadPerfStack[] threads) {
		this.threads = threads;
	}

	public String toString() {
		StringBuffer sb = new StringBuffer();
		sb.append("ThreadDumpData ");
		sb.append(DateUtil.getTimestampString(this.time));
		sb.append(" oid=").append(SystemOidUtil.toString(new OID(this.oid)));
		sb.append(" time=").append(this.timeoffset);
		sb.append(" dumpid=").append(this.dumpid);
		sb.append(" threads=#").append(this.threads == null ? 0 : this.threads.length);
		return sb.toString();
	}

	protected void write(OutputStream out, boolean db) throws IOException {
		// The thread count and each frame count are written as shorts, so only lengths that fit in
		// a short are read back unchanged.
		int count = this.threads == null ? 0 : this.threads.length;
		// The time is skipped when db is true, so read must be called with the same flag.
		if (db == false)
			TcpUtil.setlong(out, this.time);
		TcpUtil.setint(out, this.oid);
		TcpUtil.setint(out, this.timeoffset);
		TcpUtil.setlong(out, this.dumpid);
		TcpUtil.setshort(out, (short) count);
		for (int i = 0; i < count; i++) {
			TcpUtil.setint(out, this.threads[i].getName());
			TcpUtil.setlong(out, this.threads[i].getTid());
			TcpUtil.setint3(out, this.threads[i].getCpu());
			TcpUtil.setbyte(out, this.threads[i].getStat());
			TcpUtil.setbyte(out, this.threads[i].getIsService());
			// Only service threads carry a service id and txid. For example, a thread with flag 0
			// and two frames writes name, tid, cpu, state, flag, a count of 2 and two ints.
			if (this.threads[i].getIsService() == 1) {
				TcpUtil.setint(out, this.threads[i].getService());
				TcpUtil.setlong(out, this.threads[i].getTxid());
			}
			short stackCount = (short) ((this.threads[i].getStack() == null) ? 0 : this.threads[i].getStack().length);
			TcpUtil.setshort(out, stackCount);
			for (int j = 0; j < stackCount; j++) {
				TcpUtil.setint(out, this.threads[i].getStack()[j]);
			}
		}
	}

	protected IRecord read(InputStream in, boolean db) {
		if (db == false)
			this.time = TcpUtil.getlong(in);
		this.oid = TcpUtil.getint(in);
		this.timeoffset = TcpUtil.getint(in);
		this.dumpid = TcpUtil.getlong(in);
		short count = TcpUtil.getshort(in);
		this.threads = new ThreadPerfStack[count];
		for (int i = 0; i < count; i++) {
			ThreadPerfStack thr = new ThreadPerfStack();
			thr.setName(TcpUtil.getint(in));
			thr.setTid(TcpUtil.getlong(in));
			thr.setCpu(TcpUtil.getint3(in));
			thr.setStat(TcpUtil.getbyte(in));
			thr.setIsService(TcpUtil.getbyte(in));
			if (thr.getIsService() == 1) {
				thr.setService(TcpUtil.getint(in));
				thr.setTxid(TcpUtil.getlong(in));
			}
			short stackCount = TcpUtil.getshort(in);
			thr.setStack(new int[stackCount]);
			for (int j = 0; j < stackCount; j++) {
				thr.getStack()[j] = TcpUtil.getint(in);
			}
			this.threads[i] = thr;
		}
		return this;
	}
}
