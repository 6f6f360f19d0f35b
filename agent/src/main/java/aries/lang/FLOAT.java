package aries.lang;

import aries.util.ByteUtil;
import aries.util.TcpUtil;

import java.io.InputStream;

/**
 * FLOAT Numbers
 * 
 */

public class FLOAT extends TYPE implements NUMBER {
	public float value;

	public FLOAT() {
		value = 0;
	}

	public FLOAT(float value) {
		this.value = value;
	}

	public byte getType() {
		// Type code 5. toBytes writes it as the tag byte, and INT.compareTo casts to FLOAT on it,
		// so it must not collide with another type's code.
		return 5;
	}

	public String toString() {
		return getStringValue();
	}

	@Override
	public String getStringValue() {
		return Float.toString(value);
	}

	@Override
	public String getTypeName() {
		return "float";
	}

	@Override
	public float getNumberValue() {
		return value;
	}

	@Override
	public byte[] toBytes() {
		// The encoded form is 5 bytes: tag 5 at index 0, then the 4-byte float from index 1.
		byte[] b = new byte[5];

		b[0] = 5;
		ByteUtil.setfloat(b, 1, value);
		return b;
	}

	public static byte[] toBytes(float value) {
		byte[] b = new byte[5];

		b[0] = 5;
		ByteUtil.setfloat(b, 1, value);
		return b;
	}

	@Override
	public Object toDataObject() {
		return new Float(value);
	}

	@Override
	public int compareTo(TYPE o) {
		// Null sorts before any value.
		if (o == null)
			return 1;
		if (this == o)
			return 0;

		byte tp = o.getType();
		// Numeric codes compare by value after Java's numeric promotion, so a FLOAT can compare as
		// 0 against an INT holding the same number.
		switch (tp) {
		case 1:
			return value == ((BYTE) o).value ? 0 : (value > ((BYTE) o).value ? 1
					: -1);
		case 2:
			return value == ((SHORT) o).value ? 0 : (value > ((SHORT) o).value ? 1
					: -1);
		case 3:
			return value == ((INT) o).value ? 0
					: (value > ((INT) o).value ? 1 : -1);
		case 4:
			return value == ((LONG) o).value ? 0 : (value > ((LONG) o).value ? 1
					: -1);
		case 5:
			return value == ((FLOAT) o).value ? 0 : (value > ((FLOAT) o).value ? 1
					: -1);
		case 6:
			return value == ((DOUBLE) o).value ? 0 : (value > ((DOUBLE) o).value ? 1
					: -1);
		case 7:
			return value == ((INT3) o).value ? 0
					: (value > ((INT3) o).value ? 1 : -1);
		case 8:
			return value == ((LONG5) o).value ? 0 : (value > ((LONG5) o).value ? 1
					: -1);
		// Any other code orders by type code difference. For example, against code 9 this gives 5
		// - 9 = -4.
		default:
			return (getType() & 0xFF) - (o.getType() & 0xFF);
		}
	}

	public boolean isString() {
		return false;
	}

	public boolean isNumber() {
		return true;
	}

	public int hashCode() {
		// The cast truncates toward zero, so 1.2f and 1.7f share hash 1. Values that are equal
		// under equals always get the same hash.
		return (int) value;
	}

	public boolean equals(Object o) {
		if (o instanceof FLOAT)
			return value == ((FLOAT) o).value;
		return false;
	}

	/**
	 * if the type of value is bigger than the type of this instance, will be
	 * dropped data.
	 */
	@Override
	public void set(byte n) {
		value = n;
	}

	/**
	 * if the type of value is bigger than the type of this instance, will be
	 * dropped data.
	 */
	@Override
	public void set(short n) {
		value = n;
	}

	/**
	 * if the type of value is bigger than the type of this instance, will be
	 * dropped data.
	 */
	@Override
	public void set(int n) {
		// Ints above 2^24 can round, e.g. 16777217 becomes 16777216.
		value = n;
	}

	/**
	 * if the type of value is bigger than the type of this instance, will be
	 * dropped data.
	 */
	@Override
	public void set(float n) {
		value = n;
	}

	/**
	 * if the type of value is bigger than the type of this instance, will be
	 * dropped data.
	 */
	@Override
	public void set(long n) {
		value = n;
	}

	/**
	 * if the type of value is bigger than the type of this instance, will be
	 * dropped data.
	 */
	@Override
	public void set(double n) {
		value = (float) n;
	}

	/**
	 * if the type of value is bigger than the type of this instance, will be
	 * dropped data.
	 */
	@Override
	public void set(TYPE type) {
		if (type instanceof FLOAT) {
			value = ((FLOAT) type).value;
		} else if (type instanceof NUMBER) {
			// Numbers other than FLOAT are read through doubleValue, then narrowed to float.
			value = (float)((NUMBER) type).doubleValue();
		} else
			value = type.getNumberValue();
	}

	@Override
	public byte byteValue() {
		return (byte) value;
	}

	@Override
	public short shortValue() {
		return (short) value;
	}

	@Override
	public int intValue() {
		return (int) value;
	}

	@Override
	public float floatValue() {
		return value;
	}

	@Override
	public long longValue() {
		return (long) value;
	}

	@Override
	public double doubleValue() {
		return value;
	}

	public NUMBERA create(int n) {
		return new FLOATS(n);
	}

	/**
	 * Reads a float from the buffer and advances its offset.
	 */
	public static TYPE toObject(TypeUtil o) {
		TYPE type = new FLOAT(ByteUtil.getfloat(o.buf, o.offset));
		// Advances by 4, the payload size without the tag byte that toBytes writes.
		o.offset += 4;
		return type;
	}

	/**
	 * Reads a float from buf at offset.
	 */
	public static TYPE toObject(byte[] buf, int offset) {
		return new FLOAT(ByteUtil.getfloat(buf, offset));
	}

	/**
	 * Reads a float from the stream.
	 */
	public static TYPE toObject(InputStream in) {
		return new FLOAT(TcpUtil.getfloat(in));
	}
}
