package aries.lang;

import aries.exception.AriesRuntimeException;
import aries.util.ByteUtil;
import aries.util.CharSet;
import aries.util.TcpUtil;

import java.io.InputStream;

/** A UTF-8 string with a 4-byte length (tag 19). */
public class LONG_STRING extends TYPE {
	public String value;
	public LONG_STRING() { this(""); }
	public LONG_STRING(String value) { this.value = value; }
	public byte getType() { return 19; }
	public String getStringValue() { return value; }
	public float getNumberValue() { return 0; }
	public String getTypeName() { return "long_string"; }
	public String toString() { return getStringValue(); }

	public byte[] toBytes() { return toBytes(value); }
	public static byte[] toBytes(String value) {
		byte[] s = CharSet.getBytes(value);
		byte[] b = new byte[5 + s.length];
		b[0] = 19;
		ByteUtil.setint(b, 1, s.length);
		ByteUtil.setbytes(b, 5, s);
		return b;
	}

	public Object toDataObject() { return value; }

	public int compareTo(TYPE o) {
		if (o == null) return 1;
		if (this == o) return 0;
		switch (o.getType()) {
		case 17: return compareTo(value, ((TINY_STRING) o).value);
		case 18: return compareTo(value, ((STRING) o).value);
		case 19: return compareTo(value, ((LONG_STRING) o).value);
		default: return (getType() & 0xff) - (o.getType() & 0xff);
		}
	}

	public boolean isString() { return true; }
	public boolean isNumber() { return false; }

	public int hashCode() { return value == null ? 0 : value.hashCode(); }
	public boolean equals(Object o) {
		if (o instanceof LONG_STRING) return equals(value, ((LONG_STRING) o).value);
		return false;
	}

	static String read(byte[] buf, int offset) {
		int len = ByteUtil.getint(buf, offset);
		if (len < 0) throw new AriesRuntimeException("Invalid size=" + len);
		return ByteUtil.getstring(buf, offset + 4, len);
	}

	public static TYPE toObject(TypeUtil o) {
		int len = ByteUtil.getint(o.buf, o.offset);
		TYPE t = new LONG_STRING(read(o.buf, o.offset));
		o.offset += 4 + len;
		return t;
	}
	public static TYPE toObject(byte[] buf, int offset) { return new LONG_STRING(read(buf, offset)); }
	public static TYPE toObject(InputStream in) { return new LONG_STRING(TcpUtil.getlongstring(in)); }
}
