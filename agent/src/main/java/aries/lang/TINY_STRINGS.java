/*
 * Holds an array of short strings as a typed value with code 43, and lets STRINGA code read, write
 * and create such arrays element by element. The encoding is the code, an unsigned two-byte count,
 * then each element as a tiny string. The toObject readers parse that same layout after the type
 * code. Single elements are handed out as new TINY_STRING values by indexOf.
 */
package aries.lang;

import aries.util.ByteUtil;
import aries.util.TcpUtil;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

public class TINY_STRINGS extends STRINGA {
	public String[] value;
	
	public TINY_STRINGS() {
		value = new String[0];
	}
	
	public TINY_STRINGS(String[] value) {
		this.value = value;
	}

	@Override
	public byte getType() {
		return 43;
	}

	/**
	 * Joins the elements in brackets, e.g. {a, b} gives [a,b]; a null element appears as null.
	 */
	@Override
	public String getStringValue() {
		if (value == null)
			return null;
		StringBuffer sb = new StringBuffer();
		sb.append("[");
		for (int i=0; i<value.length; i++) {
			if (i > 0) sb.append(",");
			sb.append(value[i]);
		}
		sb.append("]");
		return sb.toString();
	}

	@Override
	public float getNumberValue() {
		return 0;
	}

	@Override
	public String getTypeName() {
		return "tiny_strings";
	}

	@Override
	public String toString() {
		return getStringValue();
	}

	public int size() {
		return value==null ? 0 : value.length;
	}
	
	/**
	 * Writes code 43, the element count as a short and each element as a tiny string; any failure
	 * returns the encoding of a single NULL instead.
	 */
	@Override
	public byte[] toBytes() {
		try {
		int count = size();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		TcpUtil.setbyte(out, (byte) 43);
		TcpUtil.setshort(out, (short)count);
		for (int i = 0; i < count; i++) {
			TcpUtil.settinystring(out, value[i]);
		}
		return out.toByteArray();
		} catch (Exception e) {
			return new NULL().toBytes();
		}
	}

	@Override
	public Object toDataObject() {
		return value;
	}
	
	/**
	 * Only another TINY_STRINGS is compared by contents; any other class is ordered by unsigned
	 * type code.
	 */
	@Override
	public int compareTo(TYPE o) {
		if (o == null) return 1;
		if (this == o) return 0;

		if (o instanceof TINY_STRINGS) {
			TINY_STRINGS ss = (TINY_STRINGS)o;
			return compareTo(value, ss.value);			
		}

		return (this.getType() & 0xFF) - (o.getType() & 0xFF);
	}

	@Override
	public boolean isString() {
		return false;
	}

	@Override
	public boolean isNumber() {
		return false;
	}
	
	@Override
	public int hashCode() {
		return value == null ? 0 : java.util.Arrays.hashCode(value);
	}
	
	@Override
	public boolean equals(Object o) {
		if (o instanceof TINY_STRINGS) return equals(value, ((TINY_STRINGS)o).value);
		return false;
	}
	
	/**
	 * The count is read as unsigned, so it can reach 65535; each element moves the cursor by one
	 * length byte plus len bytes of text.
	 */
	public static TYPE toObject(TypeUtil o) {
		int cnt = ByteUtil.getshort(o.buf, o.offset) & 0xFFFF; o.offset += 2;
		String[] value= new String[cnt];
		for (int i=0; i<cnt; i++) {
			int len = ByteUtil.getbyte(o.buf, o.offset) & 0xFF;
			value[i] = ByteUtil.gettinystring(o.buf, o.offset);
			o.offset += 1+len;
		}
		return new TINY_STRINGS(value);
	}
	
	/**
	 * Works on its own copy of offset, so the caller's position is left unchanged.
	 */
	public static TYPE toObject(byte[] buf, int offset) {
		int cnt = ByteUtil.getshort(buf, offset) & 0xFFFF; offset += 2;
		String[] value= new String[cnt];
		for (int i=0; i<cnt; i++) {
			int len = ByteUtil.getbyte(buf, offset) & 0xFF;
			value[i] = ByteUtil.gettinystring(buf, offset);
			offset += 1+len;
		}
		return new TINY_STRINGS(value);
	}
	
	public static TYPE toObject(InputStream in) {
		int cnt = TcpUtil.getshort(in) & 0xFFFF;
		String[] value= new String[cnt];
		for (int i=0; i<cnt; i++) {
			value[i] = TcpUtil.gettinystring(in);
		}
		return new TINY_STRINGS(value);
	}

	/**
	 * New array of len null elements, for STRINGA code to fill with set.
	 */
	@Override
	public STRINGA create(int len) {
		return new TINY_STRINGS(new String[len]);
	}

	@Override
	public TYPE indexOf(int idx) {
		return new TINY_STRING(value[idx]);
	}

	@Override
	public int length() {
		return value==null ? 0 : value.length;
	}

	@Override
	public void set(int idx, String n) {
		value[idx] = n;
	}

	/**
	 * Stores the element's string value, not the TYPE itself.
	 */
	@Override
	public void set(int idx, TYPE n) {
		value[idx] = n.getStringValue();
	}

	@Override
	public String stringValue(int idx) {
		return value[idx];
	}

	@Override
	public String get(int idx) {
		return value[idx];
	}
}
