/*
 * Holds a String array as the typed value tagged 44, whose elements map to STRING (tag 18).
 * toBytes writes the tag, a two-byte count and each string through TcpUtil. The static readers
 * start at the count and rebuild the array. The methods after the marker fill in the STRINGA
 * contract.
 */
package aries.lang;

import aries.util.ByteUtil;
import aries.util.TcpUtil;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

/**
 * 请使用TINY_STRINGS或LONG_STRINGS
 */
@Deprecated
public class STRINGS extends STRINGA
{
	public String[] value;

	public STRINGS()
	{
		this.value = new String[0];
	}

	public STRINGS(String[] value)
	{
		this.value = value;
	}

	public byte getType()
	{
		return 44;
	}

	public String getStringValue()
	{
		if (value == null) return null;

		StringBuffer sb = new StringBuffer();
		sb.append("[");
		for (int i=0; i<value.length; i++) {
			if (i > 0) sb.append(",");
			sb.append(value[i]);
		}
		sb.append("]");
		return sb.toString();
	}

	public float getNumberValue()
	{
		return 0f;
	}

	public String getTypeName()
	{
		return "strings";
	}

	/**
	 * Unlike getStringValue, this form has no brackets: the elements a and b give a,b here and
	 * [a,b] there.
	 */
	public String toString()
	{
		if (value == null) return null;

		StringBuffer sb = new StringBuffer();
		for (int i=0; i<value.length; i++) {
			if (i > 0) sb.append(",");
			sb.append(value[i]);
		}
		return sb.toString();
	}

	public int size()
	{
		return value == null ? 0 : value.length;
	}

	public boolean isEmpty()
	{
		return size() == 0;
	}

	/**
	 * Writes to an in-memory stream. If any step throws, the encoding of a NULL value is returned
	 * instead of the array.
	 */
	public byte[] toBytes()
	{
		try {
			int count = size();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			TcpUtil.setbyte(out, (byte)44);
			// The count is written as a short; the readers mask it with 0xFFFF, giving 0 to 65535.
			TcpUtil.setshort(out, (short)count);
			for (int i=0; i<count; i++) TcpUtil.setstring(out, value[i]);
			return out.toByteArray();
		} catch (Exception e) {
			return new NULL().toBytes();
		}
	}

	public Object toDataObject()
	{
		return value;
	}

	public int compareTo(TYPE o)
	{
		if (o == null) return 1;
		if (this == o) return 0;

		// Only another STRINGS is compared by contents; other types are ordered by tag difference.
		if (o instanceof STRINGS) {
			STRINGS ss = (STRINGS)o;
			return compareTo(value, ss.value);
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

	public int hashCode()
	{
		return value == null ? 0 : java.util.Arrays.hashCode(value);
	}

	public boolean equals(Object o)
	{
		if (o instanceof STRINGS) {
			return equals(this.value, ((STRINGS)o).value);
		} else {
			return false;
		}
	}

	public static TYPE toObject(TypeUtil o)
	{
		int cnt = ByteUtil.getshort(o.buf, o.offset) & 0xFFFF; o.offset += 2;
		String[] value = new String[cnt];
		int len;
		for (int i=0; i<cnt; i++) {
			// Each string carries a two-byte length prefix, which getstring reads from the same
			// offset, so the cursor moves by 2 + len per element.
			len = ByteUtil.getshort(o.buf, o.offset) & 0xFFFF;
			value[i] = ByteUtil.getstring(o.buf, o.offset);
			o.offset += 2 + len;
		}
		return new STRINGS(value);
	}

	public static TYPE toObject(byte[] buf, int offset)
	{
		int cnt = ByteUtil.getshort(buf, offset) & 0xFFFF; offset += 2;
		String[] value = new String[cnt];
		int len;
		for (int i=0; i<cnt; i++) {
			len = ByteUtil.getshort(buf, offset) & 0xFFFF;
			value[i] = ByteUtil.getstring(buf, offset);
			offset += 2 + len;
		}
		return new STRINGS(value);
	}

	public static TYPE toObject(InputStream in)
	{
		int cnt = TcpUtil.getshort(in) & 0xFFFF;
		String[] value = new String[cnt];
		for (int i=0; i<cnt; i++) value[i] = TcpUtil.getstring(in);
		return new STRINGS(value);
	}


	//
	// super class methods
	//

	public STRINGA create(int len)
	{
		return new STRINGS(new String[len]);
	}

	public TYPE indexOf(int idx)
	{
		return new STRING(value[idx]);
	}

	public int length()
	{
		return value == null ? 0 : value.length;
	}

	public void set(int idx, String n)
	{
		value[idx] = n;
	}

	/**
	 * Stores the text form of any TYPE, whatever its tag.
	 */
	public void set(int idx, TYPE n)
	{
		value[idx] = n.getStringValue();
	}

	public String stringValue(int idx)
	{
		return value[idx];
	}

	public String get(int idx)
	{
		return value[idx];
	}

	/**
	 * Scans the elements in order and returns true at the first equal one; a null or empty array
	 * gives false.
	 */
	public boolean containValue(String target)
	{
		if (value == null || value.length == 0) return false;
		for (String v : value) {
			if (v.equals(target)) return true;
		}
		return false;
	}
}
