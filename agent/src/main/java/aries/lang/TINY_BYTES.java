/*
 * Wraps a short byte array as a typed value with code 36, encoded as that code, one length byte
 * and then the bytes. The toObject readers decode that layout from a TypeUtil cursor, a buffer
 * position or a stream. It compares by contents against the other byte-array types and by type
 * code against anything else.
 */
package aries.lang;

import aries.util.ByteUtil;
import aries.util.CharSet;
import aries.util.TcpUtil;

import java.io.InputStream;
import java.util.Arrays;

public class TINY_BYTES extends TYPE {
	public byte[] value;
	
	public TINY_BYTES() {
		value = new byte[0];
	}
	
	public TINY_BYTES(int len) {
		value = new byte[len];
	}
	
	public TINY_BYTES(byte[] value) {
		this.value = value;
	}
	
	@Override
	public byte getType() {
		return 36;
	}
	
	public void set(int i, byte v) {
		value[i] = v;
	}
	
	public byte get(int i) {
		return value[i];
	}

	@Override
	public String getTypeName() {
		return "bytes";
	}
	
	@Override
	public String toString() {
		return "byte[]";
	}
	
	@Override
	public float getNumberValue() {
		return 0;
	}

	/**
	 * Decodes the bytes as text through CharSet; any decoding failure gives null rather than an
	 * exception.
	 */
	@Override
	public String getStringValue() {
		if (value == null)
			return null;
		try {
			return CharSet.getString(value);
		} catch (Exception e) {
			return null;
		}
	}

	@Override
	public byte[] toBytes() {
		byte[] b = new byte[2+value.length];
		b[0] = 36;
		b[1] = (byte)value.length;
		ByteUtil.setbytes(b, 2, value);
		return b;
	}
	
	public static byte[] toBytes(byte[] value) {
		byte[] b = new byte[2+value.length];
		b[0] = 36;
		b[1] = (byte)value.length;
		ByteUtil.setbytes(b, 2, value);
		return b;
	}
	
	@Override
	public Object toDataObject() {
		return value;
	}
	
	/**
	 * Orders by contents against BYTES, TINY_BYTES and LONG_BYTES alike, and by unsigned type code
	 * against other types.
	 */
	@Override
	public int compareTo(TYPE o) {
		if (o == null) return 1;
		if (this == o) return 0;

		switch (o.getType()) {
		case 33:
			return compareTo(value, ((BYTES)o).value);
		case 36:
			return compareTo(value, ((TINY_BYTES)o).value);
		case 35:
			return compareTo(value, ((LONG_BYTES)o).value);
		default:
			return (this.getType() & 0xFF) - (o.getType() & 0xFF);
		}

	}

	@Override
	public boolean isString() {
		return false;
	}

	@Override
	public boolean isNumber() {
		return false;
	}
	
	/**
	 * Hashes by contents so it agrees with equals, which compares contents only against another
	 * TINY_BYTES.
	 */
	@Override
	public int hashCode() {
		return value == null ? 0 : Arrays.hashCode(value);
	}
	
	@Override
	public boolean equals(Object o) {
		if (o instanceof TINY_BYTES) return equals(value, ((TINY_BYTES)o).value);
		return false;
	}
	
	/**
	 * The length byte is read as unsigned, 0 to 255, and the cursor moves past it and the data,
	 * e.g. by 6 for a length of 5.
	 */
	public static TYPE toObject(TypeUtil o) {
		int len = o.buf[o.offset] & 0xFF;
		TYPE t = new TINY_BYTES(ByteUtil.getbytes(o.buf, o.offset+1, len));
		o.offset += 1+len;
		return t;
	}
	
	public static TYPE toObject(byte[] buf, int offset) {
		int len = buf[offset] & 0xFF;
		return new TINY_BYTES(ByteUtil.getbytes(buf, offset+1, len));
	}
	
	public static TYPE toObject(InputStream in) {
		byte n = TcpUtil.getbyte(in);
		return new TINY_BYTES(TcpUtil.getbytes(in, n & 0xFF));
	}
}
