/*
 * Wraps one int under type code 7 and converts it to and from a form with one tag byte and three
 * value bytes. toBytes writes the tag. The static toObject readers start at the value bytes and
 * rebuild the object from a TypeUtil cursor, a raw buffer or a stream. compareTo orders it by
 * value against the numeric wrappers and by type code against every other type.
 */
package aries.lang;

import aries.util.ByteUtil;
import aries.util.TcpUtil;

import java.io.InputStream;

public class INT3 extends TYPE implements NUMBER {
	public int value;
	public INT3() {
		this(0);
	}
	public INT3(int value) {
		this.value = value;
	}
	
	public byte getType() { return 7; }
	public String getTypeName() { return "int3"; }
	public String toString() { return getStringValue(); }
	public String getStringValue() { return Integer.toString(value); }
	public float getNumberValue() { return value; }
	
	/**
	 * The result is 4 bytes: index 0 holds tag 7 and indexes 1 to 3 hold the value written by
	 * setint3.
	 */
	public byte[] toBytes() { 
		byte[] b = new byte[4];
		b[0] = 7;
		ByteUtil.setint3(b, 1, value); 
		return b;
	}
	
	public static byte[] toBytes(int value) {
		byte[] b = new byte[4];
		b[0] = 7;
		ByteUtil.setint3(b, 1, value);
		return b;
	}
	
	public Object toDataObject() { return new Integer(value); }

	/**
	 * Type codes 1 to 8 compare values under Java numeric promotion, so a value of 2 against a
	 * DOUBLE of 2.5 is widened and gives -1. Any other code gives the unsigned code difference,
	 * e.g. 7 - 42 = -35. A null argument sorts below this one.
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

	public int hashCode() { return value; }
	/**
	 * Only another INT3 can be equal, so INT3(5) and INT(5) compare as 0 yet are not equal.
	 */
	public boolean equals(Object o) {
		if (o instanceof INT3) return value == ((INT3)o).value;
		return false;
	}
	
	public void set(byte n) { value = n; }
	public void set(short n) { value = n; }
	public void set(int n) { value = n; }
	/**
	 * These casts truncate toward zero, so set(2.9f) stores 2.
	 */
	public void set(float n) { value = (int)n; }
	public void set(long n) { value = (int)n; }
	public void set(double n) { value = (int)n; }
	/**
	 * INT3 and INT are copied directly; other NUMBERs go through doubleValue and then truncate.
	 */
	public void set(TYPE type) { 
		if (type instanceof INT3) value = ((INT3)type).value; 
		else if (type instanceof INT) value = ((INT)type).value;
		else if (type instanceof NUMBER) value = (int)((NUMBER)type).doubleValue();
		else value = (int)type.getNumberValue();
	}
	
	public byte byteValue() { return (byte)value; }
	public short shortValue() { return (short)value; }
	public int intValue() { return value; }
	public float floatValue() { return value; }
	public long longValue() { return value; }
	public double doubleValue() { return value; }

	public NUMBERA create(int n) { return new INT3S(n); }

	/**
	 * Reads three bytes at the cursor and moves the cursor past them, so the next value is read
	 * where this one ends.
	 */
	public static TYPE toObject(TypeUtil o) {
		TYPE t = new INT3(ByteUtil.getint3(o.buf, o.offset));
		o.offset += 3;
		return t;
	}
	/**
	 * Leaves position tracking to the caller, since no offset is advanced.
	 */
	public static TYPE toObject(byte[] buf, int offset) {
		return new INT3(ByteUtil.getint3(buf, offset));
	}
	public static TYPE toObject(InputStream in) {
		return new INT3(TcpUtil.getint3(in));
	}
}
