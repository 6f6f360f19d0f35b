package aries.lang;

import aries.util.ByteUtil;
import aries.util.TcpUtil;

import java.io.InputStream;

/** longs: 2-byte count then 8 bytes each (tag 39). */
public class LONGS extends NUMBERA {
	public long[] value;
	public LONGS() { value = new long[0]; }
	public LONGS(int len) { value = new long[len]; }
	public LONGS(long[] value) { this.value = value; }
	public byte getType() { return 39; }

	public long get(int i) { return value[i]; }

	public String getTypeName() { return "longs"; }
	public String toString() { return "long" + getStringValue(); }
	public float getNumberValue() { return 0; }
	public String getStringValue() {
		if (value == null) return null;
		StringBuffer sb = new StringBuffer("[");
		for (int i = 0; i < value.length; i++) {
			if (i > 0) sb.append(",");
			sb.append(value[i]);
		}
		return sb.append("]").toString();
	}
	public byte[] toBytes() { return toBytes(value); }
	public static byte[] toBytes(long[] value) {
		byte[] b = new byte[3 + value.length * 8];
		b[0] = 39;
		ByteUtil.setshort(b, 1, (short) value.length);
		for (int i = 0; i < value.length; i++) ByteUtil.setlong(b, 3 + i * 8, value[i]);
		return b;
	}
	public Object toDataObject() { return value; }
	public int compareTo(TYPE o) {
		if (o == null) return 1;
		if (this == o) return 0;
		if (o.getType() == 39) return compareTo(value, ((LONGS) o).value);
		if (o.getType() == 46) return compareTo(value, ((LONG5S) o).value);
		return (getType() & 0xff) - (o.getType() & 0xff);
	}

	public boolean isString() { return false; }
	public boolean isNumber() { return false; }

	public int hashCode() { return value == null ? 0 : java.util.Arrays.hashCode(value); }
	public boolean equals(Object o) {
		if (o instanceof LONGS) return equals(value, ((LONGS) o).value);
		return false;
	}

	public int length() { return value == null ? 0 : value.length; }
	public String stringValue(int idx) { return Long.toString(value[idx]); }
	public byte byteValue(int idx) { return (byte) value[idx]; }
	public short shortValue(int idx) { return (short) value[idx]; }
	public int intValue(int idx) { return (int) value[idx]; }
	public float floatValue(int idx) { return value[idx]; }
	public long longValue(int idx) { return value[idx]; }
	public double doubleValue(int idx) { return value[idx]; }
	public void set(int idx, byte n) { value[idx] = n; }
	public void set(int idx, short n) { value[idx] = n; }
	public void set(int idx, int n) { value[idx] = n; }
	public void set(int idx, float n) { value[idx] = (long) n; }
	public void set(int idx, long n) { value[idx] = n; }
	public void set(int idx, double n) { value[idx] = (long) n; }
	public void set(int idx, TYPE n) { if (n instanceof NUMBER) value[idx] = ((NUMBER) n).longValue(); }
	public byte getBaseType() { return 4; }

	public TYPE indexOf(int idx) { return new LONG(value[idx]); }
	public NUMBERA create(int len) { return new LONGS(len); }

	public static TYPE toObject(TypeUtil o) {
		TYPE t = toObject(o.buf, o.offset);
		o.offset += 2 + ((LONGS) t).value.length * 8;
		return t;
	}
	public static TYPE toObject(byte[] buf, int offset) {
		LONGS no = new LONGS(ByteUtil.getshort(buf, offset) & 0xffff);
		for (int i = 0; i < no.value.length; i++) no.value[i] = ByteUtil.getlong(buf, offset + 2 + i * 8);
		return no;
	}
	public static TYPE toObject(InputStream in) {
		LONGS no = new LONGS(TcpUtil.getshort(in) & 0xffff);
		for (int i = 0; i < no.value.length; i++) no.value[i] = TcpUtil.getlong(in);
		return no;
	}
}
