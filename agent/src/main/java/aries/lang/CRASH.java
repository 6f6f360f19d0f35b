package aries.lang;

import aries.util.ByteUtil;
import aries.util.TcpUtil;

import java.io.InputStream;

/** A failure in place of a value: the message as a 2-byte-length string (tag 81). */
public class CRASH extends TYPE {
	public String value;
	public CRASH(String value) { this.value = value; }
	public byte getType() { return 81; }
	public String getTypeName() { return "crash"; }
	public String getStringValue() { return value; }
	public String toString() { return "CRASH:" + value; }
	public float getNumberValue() { return 0; }

	public byte[] toBytes() {
		byte[] s = ByteUtil.setstring(value);
		byte[] b = new byte[1 + s.length];
		b[0] = 81;
		System.arraycopy(s, 0, b, 1, s.length);
		return b;
	}

	public Object toDataObject() { return value; }

	public int compareTo(TYPE o) {
		if (o == null) return 1;
		if (o instanceof CRASH) return compareTo(value, ((CRASH) o).value);
		return (getType() & 0xff) - (o.getType() & 0xff);
	}

	public boolean isString() { return false; }
	public boolean isNumber() { return false; }

	public int hashCode() { return value == null ? 0 : value.hashCode(); }
	public boolean equals(Object o) { return o instanceof CRASH && equals(value, ((CRASH) o).value); }

	public static TYPE toObject(TypeUtil o) {
		TYPE t = toObject(o.buf, o.offset);
		o.offset += 2 + (ByteUtil.getshort(o.buf, o.offset) & 0xffff);
		return t;
	}
	public static TYPE toObject(byte[] buf, int offset) { return new CRASH(ByteUtil.getstring(buf, offset)); }
	public static TYPE toObject(InputStream in) { return new CRASH(TcpUtil.getstring(in)); }
}
