package com.aries.data.db;

import java.io.Serializable;

/** Key of one metric series: object type, metric id and object id packed into one long. */
public class StoreKey implements Serializable {
	private static final long serialVersionUID = 1L;

	public final byte otype;
	public short mxid;
	public int oid;

	public StoreKey(byte otype) {
		this.otype = otype;
	}

	public StoreKey(byte otype, short mxid, int oid) {
		this.otype = otype;
		this.mxid = mxid;
		this.oid = oid;
	}

	public StoreKey(long key) {
		this((byte) (key >>> 48), (short) (key >>> 32), (int) key);
	}

	public long getKey() {
		return ((long) (otype & 0xff) << 48) | ((long) (mxid & 0xffff) << 32) | (oid & 0xffffffffL);
	}

	public int getOID() {
		return oid;
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof StoreKey && ((StoreKey) o).getKey() == getKey();
	}

	@Override
	public int hashCode() {
		return Long.hashCode(getKey());
	}

	@Override
	public String toString() {
		return "StoreKey(otype=" + otype + ", mxid=" + mxid + ", oid=" + oid + ")";
	}
}
