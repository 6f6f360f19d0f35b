package aries.lang;

import aries.exception.AriesRuntimeException;
import aries.util.ByteUtil;
import aries.util.CharSet;
import aries.util.TcpUtil;

import java.io.InputStream;
import java.util.Arrays;

/** Bytes with a 4-byte length (tag 35). */
public class LONG_BYTES extends TYPE {
	public byte[] value;
	public LONG_BYTES() { value = new byte[0]; }
	public LONG_BYTES(byte[] value) { this.value = value; }
	public byte getType() { return 35; }
	public String getTypeName() { return "long_bytes"; }
	public String toString() { return "byte[]"; }
	public float getNumberValue() { return 0; }
	public String getStringValue() { return value == null ? null : CharSet.getString(value); }

	public byte[] toBytes() { return toBytes(value); }
	public static byte[] toBytes(byte[] value) {
		byte[] b = new byte[5 + value.length];
		b[0] = 35;
		ByteUtil.setint(b, 1, value.length);
		ByteUtil.setbytes(b, 5, value);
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

	public int hashCode() { return value == null ? 0 : Arrays.hashCode(value); }
	public boolean equals(Object o) {
		if (o instanceof LONG_BYTES) return equals(value, ((LONG_BYTES) o).value);
		return false;
	}

	public static TYPE toObject(TypeUtil o) {
		int len = ByteUtil.getint(o.buf, o.offset);
		if (len < 0) throw new AriesRuntimeException("Invalid size=" + len);
		TYPE t = new LONG_BYTES(ByteUtil.getbytes(o.buf, o.offset + 4, len));
		o.offset += 4 + len;
		return t;
	}
	public static TYPE toObject(byte[] buf, int offset) {
		int len = ByteUtil.getint(buf, offset);
		if (len < 0) throw new AriesRuntimeException("Invalid size=" + len);
		return new LONG_BYTES(ByteUtil.getbytes(buf, offset + 4, len));
	}
	public static TYPE toObject(InputStream in) {
		int len = TcpUtil.getint(in);
		if (len < 0) throw new AriesRuntimeException("Invalid size=" + len);
		return new LONG_BYTES(TcpUtil.getbytes(in, len));
	}
}
