package com.aries.data.record;

import aries.lang.TYPE;
import aries.lang.TypeUtil;
import aries.lang.record.AbstractRecord;
import aries.lang.record.IRecord;
import aries.util.TcpUtil;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Realtime values of one metric at one time for several objects, in the order they were put: the key is the
 * object id. Bytes after the record type: time (8), metric id (2), count (2), then per entry oid (4) and value.
 */
public class RealtimeMetricsRecord extends AbstractRecord {
	public static final short RECORD_TYPE = 0x68;

	public long time;
	public short metricId;
	private Entry first;
	private Entry last;

	public RealtimeMetricsRecord() {
		recordType = RECORD_TYPE;
	}

	public Entry getFirst() {
		return first;
	}

	public void put(int oid, TYPE value) {
		Entry e = new Entry(oid, value);
		if (last == null) {
			first = e;
		} else {
			last.next = e;
		}
		last = e;
	}

	@Override
	protected void write(OutputStream out, boolean db) throws IOException {
		int count = 0;
		for (Entry e = first; e != null; e = e.next) count++;
		TcpUtil.setlong(out, time);
		TcpUtil.setshort(out, metricId);
		TcpUtil.setshort(out, (short) count);
		for (Entry e = first; e != null; e = e.next) {
			TcpUtil.setint(out, e.key);
			TcpUtil.setbytes(out, e.value.toBytes());
		}
	}

	@Override
	protected IRecord read(InputStream in, boolean db) {
		time = TcpUtil.getlong(in);
		metricId = TcpUtil.getshort(in);
		int count = TcpUtil.getshort(in) & 0xffff;
		for (int i = 0; i < count; i++) {
			int oid = TcpUtil.getint(in);
			put(oid, TypeUtil.next(in));
		}
		return this;
	}

	public static final class Entry {
		private final int key;
		private final TYPE value;
		private Entry next;

		Entry(int key, TYPE value) {
			this.key = key;
			this.value = value;
		}

		public int getKey() {
			return key;
		}

		public TYPE getValue() {
			return value;
		}

		public Entry getNext() {
			return next;
		}
	}
}
