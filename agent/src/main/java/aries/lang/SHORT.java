/*
 * Wraps a single short as the typed value tagged 2, giving it a string form, numeric conversions,
 * comparison across the numeric tags, and a binary encoding. toBytes writes the tag byte followed
 * by the two value bytes through ByteUtil. Each static toObject reads only the two value bytes, so
 * the caller must read the tag first. toObject(TypeUtil) advances the shared cursor itself; the
 * byte-array form leaves advancing the offset to the caller.
 */
package aries.lang;

import aries.util.ByteUtil;
import aries.util.TcpUtil;

import java.io.InputStream;

public class SHORT extends TYPE implements NUMBER
{
	public short value;

	public SHORT()
	{
		this((short)0);
	}

	public SHORT(short value)
	{
		this.value = value;
	}

	public byte getType()
	{
		return 2;
	}

	public String getStringValue()
	{
		return Short.toString(value);
	}

	public String getTypeName()
	{
		return "short";
	}

	public float getNumberValue()
	{
		return value;
	}

	public String toString()
	{
		return getStringValue();
	}


	public byte[] toBytes()
	{
		byte[] b = new byte[1 + 2];
		b[0] = 2;
		ByteUtil.setshort(b, 1, value);
		return b;
	}

	public static byte[] toBytes(short value)
	{
		byte[] b = new byte[1 + 2];
		b[0] = 2;
		ByteUtil.setshort(b, 1, value);
		return b;
	}

	public Object toDataObject()
	{
		return new Short(value);
	}

	/**
	 * Against tags 1 to 8 it casts to the matching class and compares numerically. Any other tag
	 * is ordered by tag code, so against a tag 18 value the result is 2 - 18 = -16.
	 */
	public int compareTo(TYPE o)
	{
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
			return (getType() & 0xFF) - (o.getType() & 0xFF);
		}
	}

	public boolean isString()
	{
		return false;
	}

	public boolean isNumber()
	{
		return true;
	}

	public int hashCode()
	{
		return value;
	}

	public boolean equals(Object o)
	{
		if (o instanceof SHORT) {
			return this.value == ((SHORT)o).value;
		} else {
			return false;
		}
	}

	public void set(byte n)
	{
		value = n;
	}

	public void set(short n)
	{
		value= n;
	}

	/**
	 * Narrowing keeps only the low 16 bits, so 70000 becomes 70000 - 65536 = 4464.
	 */
	public void set(int n)
	{
		value = (short)n;
	}

	public void set(float n)
	{
		value = (short)n;
	}

	public void set(long n)
	{
		value = (short)n;
	}

	public void set(double n)
	{
		value = (short)n;
	}

	/**
	 * A NUMBER goes through doubleValue and a truncating cast, so 3.9 becomes 3; any other type
	 * falls back to getNumberValue.
	 */
	public void set(TYPE type)
	{
		if (type instanceof SHORT) {
			value = ((SHORT)type).value;
		} else if (type instanceof NUMBER) {
			value = (short)((NUMBER)type).doubleValue();
		} else {
			value = (short)type.getNumberValue();
		}
	}

	public byte byteValue()
	{
		return (byte)value;
	}

	public short shortValue()
	{
		return value;
	}

	public int intValue()
	{
		return value;
	}

	public float floatValue()
	{
		return value;
	}

	public long longValue()
	{
		return (long)value;
	}

	public double doubleValue()
	{
		return (double)value;
	}

	/**
	 * Returns the array counterpart, so a scalar can create a SHORTS holding n zeros.
	 */
	public NUMBERA create(int n)
	{
		return new SHORTS(n);
	}

	public static TYPE toObject(TypeUtil o)
	{
		TYPE t = new SHORT(ByteUtil.getshort(o.buf, o.offset));
		o.offset += 2;
		return t;
	}

	public static TYPE toObject(byte[] buf, int offset)
	{
		return new SHORT(ByteUtil.getshort(buf, offset));
	}

	public static TYPE toObject(InputStream in)
	{
		return new SHORT(TcpUtil.getshort(in));
	}
}
