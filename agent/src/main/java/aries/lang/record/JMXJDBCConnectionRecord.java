package aries.lang.record;

import aries.lang.TLIST;
import aries.lang.TypeUtil;
import aries.util.TcpUtil;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/** An instance's data sources as read over JMX: the bytes of a TLIST of TMAPs; record type 0x0132. */
public class JMXJDBCConnectionRecord extends AbstractRecord {
	private int oid;
	private byte[] data;

	public JMXJDBCConnectionRecord() {
		recordType = 0x0132;
	}

	public JMXJDBCConnectionRecord(int oid, byte[] data) {
		this();
		this.oid = oid;
		this.data = data;
	}

	public int getOid() { return oid; }

	public TLIST getDataSources() {
		return (TLIST) TypeUtil.next(data, 0);
	}

	protected void write(OutputStream out, boolean db) throws IOException {
		TcpUtil.setint(out, oid);
		TcpUtil.setint(out, data.length);
		TcpUtil.setbytes(out, data);
	}

	protected IRecord read(InputStream in, boolean db) {
		oid = TcpUtil.getint(in);
		data = TcpUtil.getbytes(in, TcpUtil.getint(in));
		return this;
	}

	public String toString() {
		return "JMXJDBCConnectionRecord oid=" + oid + " bytes=" + (data == null ? 0 : data.length);
	}
}
