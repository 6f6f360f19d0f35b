/*
 * Wraps one long under type code 4 and converts it to a form of one tag byte and eight value
 * bytes. The static readers rebuild it from a cursor, a buffer or a stream. compareTo and the
 * setters convert between it and the other numeric wrappers.
 */
package aries.lang;

import aries.util.ByteUtil;
import aries.util.TcpUtil;

import java.io.InputStream;

public class LONG extends TYPE implements NUMBER {
	public long value;
	public LONG() { this(0); }
	public LONG(long value) { this.value = value; }
	public byte getType() { return 4; }
	public String getStringValue() { return Long.toString(value); }
	public String toString() { return getStringValue(); }
	public String getTypeName() { return "long"; }
	public float getNumberValue() { return (float)value; }
	
	/**
	 * The result is 9 bytes: tag 4 at index 0 and the value at 1 to 8.
	 */
	public byte[] toBytes() {
		byte[] b = new byte[9];
		b[0] = 4;
		ByteUtil.setlong(b, 1, value);
		return b;
	}
	
	public static byte[] toBytes(long value) {
		byte[] b = new byte[9];
		b[0] = 4;
		ByteUtil.setlong(b, 1, value);
		return b;
	}
	
	public Object toDataObject() { return new Long(value); }

	/**
	 * Numeric codes 1 to 8 compare values after promotion, e.g. a long of 3 against a FLOAT of 3.5
	 * gives -1. Other codes give the unsigned code difference, and null sorts below.
	 */
	public int compareTo(TYPE o) {
		if (o == null) return 1;
		if (this == o) return 0;

		switch (o.getType()) {
		case 1:
			return value == ((BYTE)o).value ? 0 : (value > ((BYTE)o).value ? 1 : -1);
		case 2:
			return value == ((SHORT)o).value ? 0 : (value > ((SHORT)o).value ? 1 : -1);
		case 3:
			return value == ((INT)o).value ? 0 : (value > ((INT)o).value ? 1 : -1);
		case 4:
			return value == ((LONG)o).value ? 0 : (value > ((LONG)o).value ? 1 : -1);
		case 5:
			return value == ((FLOAT)o).value ? 0 : (value > ((FLOAT)o).value ? 1 : -1);
		case 6:
			return value == ((DOUBLE)o).value ? 0 : (value > ((DOUBLE)o).value ? 1 : -1);
		case 7:
			return value == ((INT3)o).value ? 0 : (value > ((INT3)o).value ? 1 : -1);
		case 8:
			return value == ((LONG5)o).value ? 0 : (value > ((LONG5)o).value ? 1 : -1);
		default:
			return (getType() & 0xff) - (o.getType() & 0xff);
		}
	}

	public boolean isString() { return false; }
	public boolean isNumber() { return true; }

	/**
	 * Keeps only the low 32 bits, so 4294967301 (2^32 + 5) hashes to 5.
	 */
	public int hashCode() { return (int)value; }
	public boolean equals(Object o) {
		if (o instanceof LONG) return value == ((LONG)o).value;
		return false;
	}
	
	public void set(byte n) { value = n; }
	public void set(short n) { value = n; }
	public void set(int n) { value = n; }
	public void set(float n) { value = (long)n; }
	public void set(long n) { value = n; }
	public void set(double n) { value = (long)n; }
	/**
	 * Non-LONG numbers pass through doubleValue, so fractions are truncated toward zero.
	 */
	public void set(TYPE type) { 
		if (type instanceof LONG) value = ((LONG) type).value;
		else if (type instanceof NUMBER) value = (long)((NUMBER)type).doubleValue();
		else value = (long) type.getNumberValue();
	}
	
	public byte byteValue() { return (byte)value; }
	public short shortValue() { return (short)value; }
	public int intValue() { return (int)value; }
	public float floatValue() { return value; }
	public long longValue() { return value; }
	public double doubleValue() { return value; }

	public NUMBERA create(int n) { return new LONGS(n); }

	/**
	 * Reads eight bytes and moves the cursor past them.
	 */
	public static TYPE toObject(TypeUtil o) {
		TYPE t = new LONG(ByteUtil.getlong(o.buf, o.offset));
		o.offset += 8;
		return t;
	}
	public static TYPE toObject(byte[] buf, int offset) {
		return new LONG(ByteUtil.getlong(buf, offset));
	}
	public static TYPE toObject(InputStream in) {
		return new LONG(TcpUtil.getlong(in));
	}
}
