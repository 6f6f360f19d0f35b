package aries.lang;

import aries.util.ByteUtil;
import aries.util.TcpUtil;

import java.io.InputStream;

public class DOUBLE extends TYPE implements NUMBER {
	public double value;
	public DOUBLE() { this(0); }
	public DOUBLE(double value) { this.value = value; }
	public byte getType() { return 6; }
	public String getStringValue() { return Double.toString(value); }
	public String toString() { return getStringValue(); }
	public String getTypeName() { return "double"; }
	public float getNumberValue() { return (float) value; }

	public byte[] toBytes() { return toBytes(value); }
	public static byte[] toBytes(double value) {
		byte[] b = new byte[9];
		b[0] = 6;
		ByteUtil.setdouble(b, 1, value);
		return b;
	}

	public Object toDataObject() { return new Double(value); }

	public int compareTo(TYPE o) {
		if (o == null) return 1;
		if (this == o) return 0;
		if (o instanceof NUMBER) return Double.compare(value, ((NUMBER) o).doubleValue());
		return (getType() & 0xff) - (o.getType() & 0xff);
	}

	public boolean isString() { return false; }
	public boolean isNumber() { return true; }

	public int hashCode() { return (int) value; }
	public boolean equals(Object o) {
		if (o instanceof DOUBLE) return value == ((DOUBLE) o).value;
		return false;
	}

	public void set(byte n) { value = n; }
	public void set(short n) { value = n; }
	public void set(int n) { value = n; }
	public void set(float n) { value = n; }
	public void set(long n) { value = n; }
	public void set(double n) { value = n; }
	public void set(TYPE type) {
		if (type instanceof NUMBER) value = ((NUMBER) type).doubleValue();
		else value = type.getNumberValue();
	}

	public byte byteValue() { return (byte) value; }
	public short shortValue() { return (short) value; }
	public int intValue() { return (int) value; }
	public float floatValue() { return (float) value; }
	public long longValue() { return (long) value; }
	public double doubleValue() { return value; }

	public NUMBERA create(int n) { return new DOUBLES(n); }

	public static TYPE toObject(TypeUtil o) {
		TYPE t = new DOUBLE(ByteUtil.getdouble(o.buf, o.offset));
		o.offset += 8;
		return t;
	}
	public static TYPE toObject(byte[] buf, int offset) { return new DOUBLE(ByteUtil.getdouble(buf, offset)); }
	public static TYPE toObject(InputStream in) { return new DOUBLE(TcpUtil.getdouble(in)); }
}
