package aries.lang;

import aries.util.ByteUtil;
import aries.util.TcpUtil;

import java.io.InputStream;

/**
 * INT Numbers
 * 
 */

public class INT extends TYPE implements NUMBER {
	public int value;

	public INT() {
		this(0);
	}

	public INT(int value) {
		this.value = value;
	}

	public byte getType() {
		// Type code 3. toBytes writes it as the tag byte, and FLOAT.compareTo casts to INT on it.
		return 3;
	}

	public String getTypeName() {
		return "int";
	}

	public String toString() {
		return getStringValue();
	}

	@Override
	public String getStringValue() {
		return Integer.toString(value);
	}

	@Override
	public float getNumberValue() {
		return value;
	}

	@Override
	public byte[] toBytes() {
		// The encoded form is tag 3 at index 0, then the 4-byte int from index 1.
		byte[] b = new byte[5];

		b[0] = 3;
		ByteUtil.setint(b, 1, value);
		return b;
	}

	public static byte[] toBytes(int value) {
		byte[] b = new byte[5];

		b[0] = 3;
		ByteUtil.setint(b, 1, value);
		return b;
	}

	@Override
	public Object toDataObject() {
		return new Integer(value);
	}

	@Override
	public int compareTo(TYPE o) {
		// Null sorts before any value.
		if (o == null)
			return 1;
		if (this == o)
			return 0;

		byte tp = o.getType();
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
			// The int is promoted to float, so 16777217 compares equal to 16777216f.
			return value == ((FLOAT) o).value ? 0 : (value > ((FLOAT) o).value ? 1
					: -1);
		case 6:
			return value == ((DOUBLE) o).value ? 0
					: (value > ((DOUBLE) o).value ? 1 : -1);
		case 7:
			return value == ((INT3) o).value ? 0
					: (value > ((INT3) o).value ? 1 : -1);
		case 8:
			return value == ((LONG5) o).value ? 0
					: (value > ((LONG5) o).value ? 1 : -1);
		default:
			// Non-numeric codes order by code difference, e.g. 3 - 9 = -6 against code 9.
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
		// Equal INTs always share a hash, since the hash is the value itself.
		return value;
	}

	public boolean equals(Object o) {
		if (o instanceof INT)
			return value == ((INT) o).value;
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
		value = n;
	}

	/**
	 * if the type of value is bigger than the type of this instance, will be
	 * dropped data.
	 */
	@Override
	public void set(float n) {
		// The cast truncates toward zero and saturates: 2.9f gives 2, 3e10f gives
		// Integer.MAX_VALUE, and NaN gives 0.
		value = (int) n;
	}

	/**
	 * if the type of value is bigger than the type of this instance, will be
	 * dropped data.
	 */
	@Override
	public void set(long n) {
		// Keeps only the low 32 bits, e.g. 4294967297L becomes 1.
		value = (int) n;
	}

	/**
	 * if the type of value is bigger than the type of this instance, will be
	 * dropped data.
	 */
	@Override
	public void set(double n) {
		value = (int) n;
	}

	/**
	 * if the type of value is bigger than the type of this instance, will be
	 * dropped data.
	 */
	@Override
	public void set(TYPE type) {
		if (type instanceof INT) {
			value = ((INT) type).value;
		} else if (type instanceof NUMBER) {
			// The double-to-int cast saturates at the int range, whereas set(long) keeps only the
			// low bits.
			value = (int) ((NUMBER) type).doubleValue();
		} else
			value = (int) type.getNumberValue();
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
		return value;
	}

	@Override
	public float floatValue() {
		return value;
	}

	@Override
	public long longValue() {
		return value;
	}

	@Override
	public double doubleValue() {
		return value;
	}

	public NUMBERA create(int n) {
		return new INTS(n);
	}

	/**
	 * Reads an int from the buffer and advances its offset.
	 */
	public static TYPE toObject(TypeUtil o) {

		TYPE type = new INT(ByteUtil.getint(o.buf, o.offset));
		// Advances by 4, the payload size without the tag byte that toBytes writes.
		o.offset += 4;
		return type;
	}

	/**
	 * Reads an int from buf at offset.
	 */
	public static TYPE toObject(byte[] buf, int offset) {
		return new INT(ByteUtil.getint(buf, offset));
	}

	/**
	 * Reads an int from the stream.
	 */
	public static TYPE toObject(InputStream in) {
		return new INT(TcpUtil.getint(in));
	}
}
