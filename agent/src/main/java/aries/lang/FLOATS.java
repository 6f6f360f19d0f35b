/*
 * Wraps a float array as a typed value with type code 40, whose elements have base type 5, the
 * type of FLOAT. The binary form is a tag byte, a 2-byte element count and 4 bytes per float. The
 * static toObject readers begin at the count, so the caller must have read the tag already.
 * Indexed getters widen or narrow each element with Java casts. Setting a double element truncates
 * it to float precision, and set(int, TYPE) takes only FLOAT values.
 */
package aries.lang;

import aries.exception.AriesRuntimeException;
import aries.util.ByteUtil;
import aries.util.TcpUtil;

import java.io.InputStream;
import java.util.Arrays;

/**
 * Float Numbers, array
 * 
 */

public class FLOATS extends NUMBERA {
	/**
	 * The array-taking constructor keeps the caller's array and toDataObject returns it directly,
	 * so changes made through either reference are shared.
	 */
	public float[] value;

	public FLOATS() {
		value = new float[0];
	}

	public FLOATS(int len) {
		value = new float[len];
	}

	public FLOATS(float[] value) {
		this.value = value;
	}

	@Override
	public byte getType() {
		return 40;
	}

	public float get(int i) {
		return value[i];
	}

	public String getTypeName() {
		return "floats";
	}

	@Override
	public String toString() {
		String r = "floats[";

		for (int i = 0; i < value.length; i++) {
			if (i > 0)
				r = r + ",";
			r = r + value[i];
		}
		r = r + "]";

		return r;
	}

	/**
	 * An array has no single numeric value, so this always gives 0.
	 */
	public float getNumberValue() {
		return 0F;
	}

	@Override
	public String getStringValue() {
		if (value == null)
			return null;

		StringBuffer sb = new StringBuffer();
		sb.append("{");
		for (int i = 0; i < value.length; i++) {
			if (i > 0)
				sb.append(",");
			sb.append(value[i]);
		}
		sb.append("}");
		return sb.toString();
	}

	@Override
	public byte[] toBytes() {
		// The size is 3 header bytes plus 4 per element; for 5 floats that is 3 + 20 = 23 bytes,
		// with elements starting at offset 3.
		byte[] b = new byte[3 + value.length * 4];

		b[0] = 40;
		ByteUtil.setshort(b, 1, (short) value.length);

		for (int i = 0; i < value.length; i++) {
			ByteUtil.setfloat(b, 3 + i * 4, value[i]);
		}
		return b;
	}

	/**
	 * Gives the same layout as the instance toBytes() straight from a raw float array.
	 */
	public static byte[] toBytes(float[] value) {
		byte[] b = new byte[3 + value.length * 4];

		b[0] = 40;
		ByteUtil.setshort(b, 1, (short) value.length);

		for (int i = 0; i < value.length; i++) {
			ByteUtil.setfloat(b, 3 + i * 4, value[i]);
		}
		return b;
	}

	@Override
	public Object toDataObject() {
		return value;
	}

	@Override
	public int compareTo(TYPE o) {
		if (o == null)
			return 1;
		if (this == o)
			return 0;

		// Only another FLOATS is compared element-wise through the inherited helper. Other types
		// order by unsigned type code, so FLOATS (40) comes before DOUBLES (41).
		if (o.getType() == 40)
		{
			return compareTo(value, ((FLOATS) o).value);
		} else
			return (getType() & 0xFF) - (o.getType() & 0xFF);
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
		return value == null ? 0 : Arrays.hashCode(value);
	}

	@Override
	public boolean equals(Object o) {
		if (o instanceof FLOATS)
			return equals(value, ((FLOATS) o).value);
		return false;
	}

	@Override
	public int length() {
		return value == null ? 0 : value.length;
	}

	@Override
	public String stringValue(int idx) {
		return Float.toString(value[idx]);
	}

	@Override
	public byte byteValue(int idx) {
		// The cast drops the fraction and wraps to the byte range under Java rules; for example,
		// 2.9f gives 2.
		return (byte) value[idx];
	}

	@Override
	public short shortValue(int idx) {
		return (short) value[idx];
	}

	@Override
	public int intValue(int idx) {
		return (int) value[idx];
	}

	@Override
	public float floatValue(int idx) {
		return (float) value[idx];
	}

	@Override
	public long longValue(int idx) {
		return (long) value[idx];
	}

	@Override
	public double doubleValue(int idx) {
		return value[idx];
	}

	@Override
	public void set(int idx, byte n) {
		value[idx] = n;
	}

	@Override
	public void set(int idx, short n) {
		value[idx] = n;
	}

	@Override
	public void set(int idx, int n) {
		value[idx] = n;
	}

	@Override
	public void set(int idx, float n) {
		value[idx] = n;
	}

	@Override
	public void set(int idx, long n) {
		value[idx] = n;
	}

	@Override
	public void set(int idx, double n) {
		// A double narrows to the nearest float, so precision beyond float range is lost.
		value[idx] = (float) n;
	}

	@Override
	public void set(int idx, TYPE n) {
		// A null value or any non-FLOAT type leaves the slot untouched and raises no error.
		if (n == null || n.getType() != getBaseType())
			return;

		value[idx] = ((FLOAT) n).value;
	}

	public byte getBaseType() {
		return 5;
	}

	@Override
	public TYPE indexOf(int idx) {
		return new FLOAT(value[idx]);
	}

	@Override
	public NUMBERA create(int len) {
		return new FLOATS(len);
	}

	/**
	 * Reads a 2 byte length followed by the floats from the buffer and
	 * advances its offset.
	 */
	public static TYPE toObject(TypeUtil o) {
		// The 0xFFFF mask treats the 2-byte count as unsigned, from 0 to 65535.
		int sz = (ByteUtil.getshort(o.buf, o.offset) & 0xFFFF);
		// This moves the shared TypeUtil offset past the count and each float, so the next reader
		// continues after the array; 5 floats advance it 2 + 20 = 22 bytes.
		o.offset += 2;
		if (sz < 0)
			throw new AriesRuntimeException("Invalid size=" + sz);

		FLOATS no = new FLOATS(sz);

		for (int i = 0; i < sz; i++) {
			no.set(i, ByteUtil.getfloat(o.buf, o.offset));
			o.offset += 4;
		}

		return no;
	}

	/**
	 * Reads a 2 byte length followed by the floats from buf at offset.
	 */
	public static TYPE toObject(byte[] buf, int offset) {
		// Here the offset is a local copy, so the caller's position stays where it was.
		int sz = (ByteUtil.getshort(buf, offset) & 0xFFFF);
		offset += 2;
		if (sz < 0)
			throw new AriesRuntimeException("Invalid size=" + sz);
		FLOATS no = new FLOATS(sz);

		for (int i = 0; i < sz; i++) {
			no.set(i, ByteUtil.getfloat(buf, offset));
			offset += 4;
		}

		return no;
	}

	/**
	 * Reads a 2 byte length followed by the floats from the stream.
	 */
	public static TYPE toObject(InputStream in) {
		// Reads the count and then each 4-byte float from the stream in sequence.
		int sz = (TcpUtil.getshort(in) & 0xFFFF);
		if (sz < 0)
			throw new AriesRuntimeException("Invalid size=" + sz);
		FLOATS no = new FLOATS(sz);

		for (int i = 0; i < sz; i++)
			no.set(i, TcpUtil.getfloat(in));

		return no;
	}
}
