package aries.lang;

import aries.util.TcpUtil;

import java.io.InputStream;

public class BYTE extends TYPE implements NUMBER {
	public byte value;
	public BYTE() { this((byte) 0); }
	public BYTE(byte value) { this.value = value; }
	public BYTE(boolean value) { this.value = (byte) (value ? 1 : 0); }
	public byte getType() { return 1; }
	public String getStringValue() { return Byte.toString(value); }
	public String toString() { return getStringValue(); }
	public String getTypeName() { return "byte"; }
	public float getNumberValue() { return value; }

	public byte[] toBytes() { return toBytes(value); }
	public static byte[] toBytes(byte value) { return new byte[] { 1, value }; }

	public Object toDataObject() { return new Byte(value); }

	public int compareTo(TYPE o) {
		if (o == null) return 1;
		if (this == o) return 0;
		if (o instanceof NUMBER) return Double.compare(value, ((NUMBER) o).doubleValue());
		return (getType() & 0xff) - (o.getType() & 0xff);
	}

	public boolean isString() { return false; }
	public boolean isNumber() { return true; }

	public int hashCode() { return value; }
	public boolean equals(Object o) {
		if (o instanceof BYTE) return value == ((BYTE) o).value;
		return false;
	}

	public void set(byte n) { value = n; }
	public void set(short n) { value = (byte) n; }
	public void set(int n) { value = (byte) n; }
	public void set(float n) { value = (byte) n; }
	public void set(long n) { value = (byte) n; }
	public void set(double n) { value = (byte) n; }
	public void set(TYPE type) {
		if (type instanceof NUMBER) value = ((NUMBER) type).byteValue();
		else value = (byte) type.getNumberValue();
	}

	public boolean isTrue() { return value != 0; }
	public byte byteValue() { return value; }
	public short shortValue() { return value; }
	public int intValue() { return value; }
	public float floatValue() { return value; }
	public long longValue() { return value; }
	public double doubleValue() { return value; }

	public static TYPE toObject(TypeUtil o) { return new BYTE(o.buf[o.offset++]); }
	public static TYPE toObject(byte[] buf, int offset) { return new BYTE(buf[offset]); }
	public static TYPE toObject(InputStream in) { return new BYTE(TcpUtil.getbyte(in)); }
}
