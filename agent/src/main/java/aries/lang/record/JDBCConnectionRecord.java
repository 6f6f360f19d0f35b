package aries.lang.record;

import aries.util.TcpUtil;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/** An instance's JDBC connection counts; record type 0x0131. */
public class JDBCConnectionRecord extends AbstractRecord {
	private int oid;
	private int totalCount;
	private int activeCount;

	public JDBCConnectionRecord() {
		recordType = 0x0131;
	}

	public JDBCConnectionRecord(int oid, int totalCount, int activeCount) {
		this();
		this.oid = oid;
		this.totalCount = totalCount;
		this.activeCount = activeCount;
	}

	public int getOid() { return oid; }
	public int getTotalCount() { return totalCount; }
	public void setTotalCount(int totalCount) { this.totalCount = totalCount; }
	public int getActiveCount() { return activeCount; }
	public void setActiveCount(int activeCount) { this.activeCount = activeCount; }

	protected void write(OutputStream out, boolean db) throws IOException {
		TcpUtil.setint(out, oid);
		TcpUtil.setint(out, totalCount);
		TcpUtil.setint(out, activeCount);
	}

	protected IRecord read(InputStream in, boolean db) {
		oid = TcpUtil.getint(in);
		totalCount = TcpUtil.getint(in);
		activeCount = TcpUtil.getint(in);
		return this;
	}

	public String toString() {
		return "JDBCConnectionRecord oid=" + oid + " total=" + totalCount + " active=" + activeCount;
	}
}
