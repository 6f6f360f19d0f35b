/*
 * Wraps one short string as a typed value with code 17, serialised as that code followed by
 * ByteUtil's tiny-string form. The toObject readers take it back from a TypeUtil cursor, a buffer
 * position or a stream. The text serves as both its string value and its data object, and it sorts
 * by content with the other string types.
 */
package aries.lang;

import aries.util.ByteUtil;
import aries.util.TcpUtil;

import java.io.InputStream;

public class TINY_STRING extends TYPE {
	public String value;

	public TINY_STRING() {
		this("");
	}
	
	public TINY_STRING(String value) {
		this.value = value;
	}

	@Override
	public byte getType() {
		return 17;
	}

	@Override
	public String getStringValue() {
		return value;
	}

	@Override
	public float getNumberValue() {
		return 0;
	}

	@Override
	public String getTypeName() {
		return "tiny_string";
	}

	/**
	 * Returns the raw value, so the result is null when the value is null.
	 */
	@Override
	public String toString() {
		return getStringValue();
	}

	@Override
	public byte[] toBytes() {
		byte[] ss = ByteUtil.settinystring(value);
		byte[] b = new byte[1+ss.length];
		b[0] = 17;
		System.arraycopy(ss, 0, b, 1, ss.length);
		return b;
	}
	
	public static byte[] toBytes(String value) {
		byte[] ss = ByteUtil.settinystring(value);
		byte[] b = new byte[1+ss.length];
		b[0] = 17;
		System.arraycopy(ss, 0, b, 1, ss.length);
		return b;
	}
	
	@Override
	public Object toDataObject() {
		return value;
	}
	
	/**
	 * Compares text against TINY_STRING, STRING and LONG_STRING alike; other types are ordered by
	 * unsigned type code.
	 */
	@Override
	public int compareTo(TYPE o) {
		if (o == null) return 1;
		if (this == o) return 0;

		switch (o.getType()) {
		case 17:
			return compareTo(value, ((TINY_STRING)o).value);
		case 18:
			return compareTo(value, ((STRING)o).value);
		case 19:
			return compareTo(value, ((LONG_STRING)o).value);
		default:
			return (this.getType() & 0xFF) - (o.getType() & 0xFF);
		}
		
	}

	@Override
	public boolean isString() {
		return true;
	}

	@Override
	public boolean isNumber() {
		return false;
	}
	
	@Override
	public int hashCode() {
		return value == null ? 0 : value.hashCode();
	}
	
	@Override
	public boolean equals(Object o) {
		if (o instanceof TINY_STRING) return equals(value, ((TINY_STRING)o).value);
		return false;
	}
	
	/**
	 * The length byte is read first only to know how far to move the cursor: one byte for the
	 * length plus len bytes of text.
	 */
	public static TYPE toObject(TypeUtil o) {
		int len = ByteUtil.getbyte(o.buf, o.offset) & 0xFF;
		TYPE type = new TINY_STRING(ByteUtil.gettinystring(o.buf, o.offset));
		o.offset += 1+len;
		return type;
	}
	
	public static TYPE toObject(byte[] buf, int offset) {
		return new TINY_STRING(ByteUtil.gettinystring(buf, offset));
	}
	
	public static TYPE toObject(InputStream in) {
		return new TINY_STRING(TcpUtil.gettinystring(in));
	}
}
