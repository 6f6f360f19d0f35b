/*
 * Holds an int array under type code 42 and stores each element in three bytes after a 2-byte
 * count. toBytes writes the tag. The static readers read the count, size a new instance and fill
 * it element by element through set(int, int). The inherited helpers compare it element-wise with
 * INT3S and INTS arrays, and the per-index accessors convert elements to other primitive widths.
 */
package aries.lang;

import aries.exception.AriesRuntimeException;
import aries.util.ByteUtil;
import aries.util.TcpUtil;

import java.io.InputStream;
import java.util.Arrays;

public class INT3S extends NUMBERA {
	public int[] value;
	public INT3S() { value = new int[0]; }
	public INT3S(int len) { value = new int[len]; }
	/**
	 * Keeps the given array itself rather than a copy, so later writes through the caller's
	 * reference show up here.
	 */
	public INT3S(int[] value) { this.value = value; }
	public byte getType() { return 42; }

	public int get(int i) { return value[i]; }

	public String getTypeName() { return "int3s"; }
	/**
	 * Gives only the type label; getStringValue lists the elements.
	 */
	public String toString() { return "int3[]"; }
	public float getNumberValue() { return 0; }
	/**
	 * Elements are joined with commas inside braces, e.g. {1,2,3}; an empty array gives {} and a
	 * null array gives null.
	 */
	public String getStringValue() {
		if (value == null) return null;
		else {
			StringBuffer sb = new StringBuffer();
			sb.append("{");
			for (int i = 0; i < value.length; i++) {
				if (i > 0) sb.append(",");
				sb.append(value[i]);
			}
			sb.append("}");
			return sb.toString();
		}
	}	
	/**
	 * The size is 3 + 3n: for 2 elements that is 9 bytes, with the tag at 0, the count at 1–2 and
	 * the elements at 3 and 6.
	 */
	public byte[] toBytes() {
		byte[] b = new byte[3 + value.length * 3];
		b[0] = 42;
		ByteUtil.setshort(b, 1, (short)value.length);
		for (int i = 0; i < value.length; i++) ByteUtil.setint3(b, 3 + i * 3, value[i]);
		return b;
	}
	public static byte[] toBytes(int[] value) {
		byte[] b = new byte[3 + value.length * 3];
		b[0] = 42;
		ByteUtil.setshort(b, 1, (short)value.length);
		for (int i = 0; i < value.length; i++) ByteUtil.setint3(b, 3 + i * 3, value[i]);
		return b;
	}
	public Object toDataObject() { return value; }
	public int compareTo(TYPE o) {
		if (o == null) return 1;
		if (this == o) return 0;
		// Codes 42 and 38 both hold int arrays, so they go to the element-wise helper; any other
		// type is ordered by code difference.
		if (o.getType() == 42) return compareTo(value, ((INT3S)o).value);
		else if (o.getType() == 38) return compareTo(value, ((INTS)o).value);
		else return (getType() & 0xff) - (o.getType() & 0xff);
	}

	public boolean isString() { return false; }
	public boolean isNumber() { return false; }

	/**
	 * The hash comes from the element contents, and a null array hashes to 0.
	 */
	public int hashCode() { return value == null ? 0 : Arrays.hashCode(value); }
	public boolean equals(Object o) {
		if (o instanceof INT3S) return equals(value, ((INT3S)o).value);
		else return false;
	}

	public int length() { return value == null ? 0 : value.length; }
	public String stringValue(int idx) { return Integer.toString(value[idx]); }
	public byte byteValue(int idx) { return (byte)value[idx]; }
	public short shortValue(int idx) { return (short)value[idx]; }
	public int intValue(int idx) { return value[idx]; }
	public float floatValue(int idx) { return value[idx]; }
	public long longValue(int idx) { return value[idx]; }
	public double doubleValue(int idx) { return value[idx]; }
	public void set(int idx, byte n) { value[idx] = n; }
	public void set(int idx, short n) { value[idx] = n; }
	public void set(int idx, int n) { value[idx] = n; }
	public void set(int idx, float n) { value[idx] = (int)n; }
	public void set(int idx, long n) { value[idx] = (int)n; }
	public void set(int idx, double n) { value[idx] = (int)n; }
	/**
	 * Stores only when n has this array's base code 7; a null or an INT argument leaves the
	 * element unchanged.
	 */
	public void set(int idx, TYPE n) { if (n != null && n.getType() == getBaseType()) value[idx] = ((INT3)n).value; }
	public byte getBaseType() { return 7; }

	/**
	 * Wraps a copy of the element, so changing the returned INT3 does not touch the array.
	 */
	public TYPE indexOf(int idx) { return new INT3(value[idx]); }
	public NUMBERA create(int len) { return new INT3S(len); }

	public static TYPE toObject(TypeUtil o) {
		// The count is read as unsigned, which gives 0 to 65535. For a count of 2 the cursor ends
		// up 2 + 3*2 = 8 bytes further on.
		int sz = ByteUtil.getshort(o.buf, o.offset) & 0xffff;
		o.offset += 2;
		if (sz < 0) throw new AriesRuntimeException("Invalid size=" + sz);
		INT3S no = new INT3S(sz);
		for (int i = 0; i < sz; i++) {
			no.set(i, ByteUtil.getint3(o.buf, o.offset));
			o.offset += 3;
		}
		return no;
	}
	/**
	 * Advances only a local offset, so the caller's position is unchanged.
	 */
	public static TYPE toObject(byte[] buf, int offset) {
		int sz = ByteUtil.getshort(buf, offset) & 0xffff;
		offset += 2;
		if (sz < 0) throw new AriesRuntimeException("Invalid size=" + sz);
		INT3S no = new INT3S(sz);
		for (int i = 0; i < sz; i++) {
			no.set(i, ByteUtil.getint3(buf, offset));
			offset += 3;
		}
		return no;
	}
	/**
	 * Reads the count and then each element in order from the stream.
	 */
	public static TYPE toObject(InputStream in) {
		int sz = TcpUtil.getshort(in) & 0xffff;
		if (sz < 0) throw new AriesRuntimeException("Invalid size=" + sz);
		INT3S no = new INT3S(sz);
		for (int i = 0; i < sz; i++) no.set(i, TcpUtil.getint3(in));
		return no;		
	}	
}
