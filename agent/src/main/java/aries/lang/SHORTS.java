/*
 * Holds a short array as the typed value tagged 37, whose element tag is 2 (SHORT). It offers
 * indexed reads with widening or narrowing casts, indexed writes, element wrapping through
 * indexOf, and a binary form. That form is the tag byte, a two-byte count, then two bytes per
 * element. The three static toObject readers start at the count, so the caller must read the tag
 * first. The TypeUtil form advances the shared cursor past everything it reads.
 */
package aries.lang;

import aries.exception.AriesRuntimeException;
import aries.util.ByteUtil;
import aries.util.TcpUtil;

import java.io.InputStream;
import java.util.Arrays;

public class SHORTS extends NUMBERA
{
	public short[] value;

	public SHORTS()
	{
		this.value = new short[0];
	}

	public SHORTS(int len)
	{
		this.value = new short[len];
	}

	public SHORTS(short[] value)
	{
		this.value = value;
	}

	public byte getType()
	{
		return 37;
	}

	public short get(int i)
	{
		return value[i];
	}

	public String getTypeName()
	{
		return "shorts";
	}

	public String toString()
	{
		String r = "short[";
		for (int i=0; i<value.length; i++) {
			if (i > 0) r += ",";
			r += value[i];
		}
		r += "]";
		return r;
	}
	
	/**
	 * The array has no single numeric value, so it reports 0.
	 */
	public float getNumberValue()
	{
		return 0f;
	}

	public String getStringValue()
	{
		if (value == null) return null;

		StringBuffer sb = new StringBuffer();
		sb.append("{");
		for (int i=0; i<value.length; i++) {
			if (i > 0) sb.append(",");
			sb.append(value[i]);
		}
		sb.append("}");
		return sb.toString();
	}

	public byte[] toBytes()
	{
		// The size is 1 tag byte plus 2 count bytes plus 2 bytes per element. Three elements give
		// 9 bytes, with element i at offset 3 + 2i.
		byte[] b = new byte[1 + 2 + value.length * 2];
		b[0] = 37;
		// The count is written as a short. The readers mask it with 0xFFFF, so it reads back in
		// the range 0 to 65535.
		ByteUtil.setshort(b, 1, (short)value.length);
		for (int i=0; i<value.length; i++) {
			ByteUtil.setshort(b, 3 + i * 2, value[i]);
		}
		return b;
	}

	public static byte[] toBytes(short[] value)
	{
		byte[] b = new byte[1 + 2 + value.length * 2];
		b[0] = 37;
		ByteUtil.setshort(b, 1, (short)value.length);
		for (int i=0; i<value.length; i++) {
			ByteUtil.setshort(b, 3 + i * 2, value[i]);
		}
		return b;
	}

	public Object toDataObject()
	{
		return value;
	}

	/**
	 * Only another tag 37 array is compared by contents, through the inherited array comparison;
	 * any other type is ordered by tag difference.
	 */
	public int compareTo(TYPE o)
	{
		if (o == null) return 1;
		if (this == o) return 0;

		if (o.getType() == 37) {
			return compareTo(value, ((SHORTS)o).value);
		} else {
			return (getType() & 0xFF) - (o.getType() & 0xFF);
		}
	}

	public boolean isString()
	{
		return false;
	}

	public boolean isNumber()
	{
		return false;
	}

	/**
	 * Arrays.hashCode follows the contents, matching the content-based equals, so equal arrays
	 * hash alike; a null array hashes to 0.
	 */
	public int hashCode()
	{
		return value == null ? 0 : Arrays.hashCode(value);
	}

	public boolean equals(Object o)
	{
		if (o instanceof SHORTS) {
			return equals(this.value, ((SHORTS)o).value);
		} else {
			return false;
		}
	}

	public int length()
	{
		return value == null ? 0 : value.length;
	}

	public String stringValue(int idx)
	{
		return Short.toString(value[idx]);
	}

	public byte byteValue(int idx)
	{
		return (byte)value[idx];
	}

	public short shortValue(int idx)
	{
		return value[idx];
	}

	public int intValue(int idx)
	{
		return value[idx];
	}

	public float floatValue(int idx)
	{
		return value[idx];
	}

	public long longValue(int idx)
	{
		return (long)value[idx];
	}

	public double doubleValue(int idx)
	{
		return (double)value[idx];
	}

	public void set(int idx, byte n)
	{
		value[idx] = n;
	}

	public void set(int idx, short n)
	{
		value[idx] = n;
	}

	public void set(int idx, int n)
	{
		value[idx] = (short)n;
	}

	public void set(int idx, float n)
	{
		value[idx] = (short)n;
	}

	public void set(int idx, long n)
	{
		value[idx] = (short)n;
	}

	public void set(int idx, double n)
	{
		value[idx] = (short)n;
	}

	/**
	 * Accepts only a non-null value whose tag is 2, meaning a SHORT; anything else leaves the
	 * element unchanged.
	 */
	public void set(int idx, TYPE n)
	{
		if (n == null || n.getType() != getBaseType()) return;
		value[idx] = ((SHORT)n).value;
	}

	public byte getBaseType()
	{
		return 2;
	}

	public TYPE indexOf(int idx)
	{
		return new SHORT(value[idx]);
	}

	public NUMBERA create(int len)
	{
		return new SHORTS(len);
	}

	public static TYPE toObject(TypeUtil o)
	{
		// The two-byte count is read unsigned, and the cursor moves past it before the elements
		// are read two bytes each.
		int sz = ByteUtil.getshort(o.buf, o.offset) & 0xFFFF;
		o.offset += 2;
		if (sz < 0) throw new AriesRuntimeException("Invalid size="+sz);
		SHORTS no = new SHORTS(sz);
		for (int i=0; i<sz; i++) {
			no.set(i, ByteUtil.getshort(o.buf, o.offset));
			o.offset += 2;
		}
		return no;
	}

	public static TYPE toObject(byte[] buf, int offset)
	{
		int sz = ByteUtil.getshort(buf, offset) & 0xFFFF;
		offset += 2;
		if (sz < 0) throw new AriesRuntimeException("Invalid size="+sz);
		SHORTS no = new SHORTS(sz);
		for (int i=0; i<sz; i++) {
			no.set(i, ByteUtil.getshort(buf, offset));
			offset += 2;
		}
		return no;
	}

	public static TYPE toObject(InputStream in)
	{
		int sz = TcpUtil.getshort(in) & 0xFFFF;
		if (sz < 0) throw new AriesRuntimeException("Invalid size="+sz);
		SHORTS no = new SHORTS(sz);
		for (int i=0; i<sz; i++) {
			no.set(i, TcpUtil.getshort(in));
		}
		return no;
	}
}
