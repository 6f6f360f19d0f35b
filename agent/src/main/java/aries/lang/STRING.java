/*
 * Wraps one Java string as the typed value tagged 18, encoded as the tag byte followed by
 * ByteUtil's string encoding. It compares by text against the three string tags. Its readers pull
 * only the string, with no tag byte.
 */
package aries.lang;

import aries.util.ByteUtil;
import aries.util.TcpUtil;

import java.io.InputStream;

/**
 * 此类不再使用。
 */
@Deprecated
public class STRING extends TYPE
{
	public String value;

	public STRING()
	{
		value = "";
	}

	public STRING(String value)
	{
		this.value = value;
	}

	public byte getType()
	{
		return 18;
	}

	public String getStringValue()
	{
		return value;
	}

	public float getNumberValue()
	{
		return 0f;
	}

	public String getTypeName()
	{
		return "string";
	}

	public String toString()
	{
		return getStringValue();
	}

	public byte[] toBytes()
	{
		byte[] ss = ByteUtil.setstring(value);
		byte[] b = new byte[1 + ss.length];
		b[0] = 18;
		System.arraycopy(ss, 0, b, 1, ss.length);
		return b;
	}

	public static byte[] toBytes(String value)
	{
		byte[] ss = ByteUtil.setstring(value);
		byte[] b = new byte[1 + ss.length];
		b[0] = 18;
		System.arraycopy(ss, 0, b, 1, ss.length);
		return b;
	}

	public Object toDataObject()
	{
		return value;
	}

	/**
	 * Tags 17, 18 and 19 are compared by text through the inherited string comparison, so a STRING
	 * can be ordered against TINY_STRING and LONG_STRING. Other tags are ordered by tag
	 * difference.
	 */
	public int compareTo(TYPE o)
	{
		if (o == null) return 1;
		if (this == o) return 0;

		switch (o.getType()) {
		case 17:
			return super.compareTo(value, ((TINY_STRING)o).value);
		case 18:
			return super.compareTo(value, ((STRING)o).value);
		case 19:
			return super.compareTo(value, ((LONG_STRING)o).value);
		default:
			return (getType() & 0xFF) - (o.getType() & 0xFF);
		}
	}

	public boolean isString()
	{
		return true;
	}

	public boolean isNumber()
	{
		return false;
	}

	public int hashCode()
	{
		return value==null ? 0 : value.hashCode();
	}

	/**
	 * Equality accepts only another STRING, even though compareTo can return 0 against the other
	 * two string tags.
	 */
	public boolean equals(Object o)
	{
		if (o instanceof STRING) {
			return super.equals(this.value, ((STRING)o).value);
		} else {
			return false;
		}
	}

	public static TYPE toObject(TypeUtil o)
	{
		// The string is preceded by a two-byte length, so the cursor advances by 2 + len; a 5-byte
		// string moves it by 7.
		int len = ByteUtil.getshort(o.buf, o.offset) & 0xFFFF;
		TYPE type = new STRING(ByteUtil.getstring(o.buf, o.offset));
		o.offset += 2 + len;
		return type;
	}

	public static TYPE toObject(byte[] buf, int offset)
	{
		return new STRING(ByteUtil.getstring(buf, offset));
	}

	public static TYPE toObject(InputStream in)
	{
		return new STRING(TcpUtil.getstring(in));
	}
}
