package aries.lang;

import aries.util.ByteUtil;
import aries.util.CharSet;
import aries.util.TcpUtil;

import java.io.InputStream;

/** Bytes with a 2-byte length (tag 33). */
public class BYTES extends TYPE {
	public byte[] value;
	public BYTES() { value = new byte[0]; }
	public BYTES(byte[] value) { this.value = value; }
	public byte getType() { return 33; }
	public String getTypeName() { return "bytes"; }
	public String toString() { return "byte[]"; }
	public float getNumberValue() { return 0; }
	public String getStringValue() { return value == null ? null : CharSet.getString(value); }

	public byte[] toBytes() { return toBytes(value); }
	public static byte[] toBytes(byte[] value) {
		byte[] b = new byte[3 + value.length];
		b[0] = 33;
		ByteUtil.setshort(b, 1, (short) value.length);
		ByteUtil.setbytes(b, 3, value);
		return b;
	}

	public Object toDataObject() { return value; }

	public int compareTo(TYPE o) {
		if (o == null) return 1;
		if (this == o) return 0;
		switch (o.getType()) {
		case 33: return compareTo(value, ((BYTES) o).value);
		case 35: return compareTo(value, ((LONG_BYTES) o).value);
		case 36: return compareTo(value, ((TINY_BYTES) o).value);
		default: return (getType() & 0xff) - (o.getType() & 0xff);
		}
	}

	public boolean isString() { return false; }
	public boolean isNumber() { return false; }

	public int hashCode() { return value == null ? 0 : java.util.Arrays.hashCode(value); }
	public boolean equals(Object o) {
		if (o instanceof BYTES) return equals(value, ((BYTES) o).value);
		return false;
	}

	public static TYPE toObject(TypeUtil o) {
		int len = ByteUtil.getshort(o.buf, o.offset) & 0xffff;
		TYPE t = new BYTES(ByteUtil.getbytes(o.buf, o.offset + 2, len));
		o.offset += 2 + len;
		return t;
	}
	public static TYPE toObject(byte[] buf, int offset) {
		return new BYTES(ByteUtil.getbytes(buf, offset + 2, ByteUtil.getshort(buf, offset) & 0xffff));
	}
	public static TYPE toObject(InputStream in) {
		return new BYTES(TcpUtil.getbytes(in, TcpUtil.getshort(in) & 0xffff));
	}
}
