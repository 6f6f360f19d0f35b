/*
 * Static helpers that write and read length-prefixed arrays, strings and fixed-width primitives in
 * a byte array. An INT serves as a shared cursor, and each call advances its value by the bytes it
 * used. Writers assume the destination is already large enough, so callers size the buffer first
 * with getArrayByteLength or getLongStringBytesLength and then write. Readers must run in the same
 * order as the writers, with the same item serializer, to stay aligned.
 */
package aries.lang;

import aries.util.ByteUtil;
import aries.util.CharSet;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.List;

public class GeneralSerializer {
	public static <T> int getArrayByteLength(T[] array,
			ObjectSerializer<T> itemSerializer) {
		// This must match what writeArray emits: a 4-byte count plus each item's own length. Two
		// items of 6 bytes each give 4 + 12 = 16.
		int length = 4;// 4 byte length of the array
		for (T item : array) {
			length += itemSerializer.getLength(item);
		}
		return length;
	}

	public static <T> void writeArray(byte[] out, INT offsetKeeper, T[] array,
			ObjectSerializer<T> itemSerializer) {
		write4ByteInt(out, offsetKeeper, array.length);
		for (T item : array) {
			itemSerializer.write(out, offsetKeeper, item);
		}
	}

	public static <T> T[] readArray(byte[] in, INT offsetKeeper,
			ObjectSerializer<T> itemSerializer, T[] emptyArray) {
		int length = read4ByteInt(in, offsetKeeper);
		// A negative count read from the buffer stops decoding with an exception before any items
		// are read.
		if (length < 0) {
			throw new RuntimeException("Invalid array length=" + length);
		}
		// The initial capacity is capped by the bytes left, so a huge count read from input does
		// not preallocate a huge list. The loop still tries to read every counted item.
		List<T> items = new ArrayList<T>(Math.min(length,
				Math.max(0, in.length - offsetKeeper.value)));
		for (int i = 0; i < length; i++) {
			items.add(itemSerializer.read(in, offsetKeeper));
		}
		// create an array with the same item class
		@SuppressWarnings("unchecked")
		T[] array = (T[]) Array.newInstance(
				emptyArray.getClass().getComponentType(), items.size());
		// emptyArray supplies only the component type, and the result is a new array sized to the
		// items read.
		return items.toArray(array);
	}

	public static int getLongStringBytesLength(String value) {
		return 4 + CharSet.getBytes(value).length;
	}

	public static void writeLongString(byte[] out, INT offsetKeeper, String value) {
		byte[] bytesInUtf8 = CharSet.getBytes(value);
		write4ByteInt(out, offsetKeeper, bytesInUtf8.length);
		writeBytes(out, offsetKeeper, bytesInUtf8);
	}

	public static String readLongString(byte[] in, INT offsetKeeper) {
		try {
			int length = read4ByteInt(in, offsetKeeper);
			// The length bytes are decoded as UTF-8 from the current cursor, and the cursor moves
			// only after decoding succeeds.
			String read = new String(in, offsetKeeper.value, length, "UTF-8");
			offsetKeeper.value += length;
			return read;
		} catch (UnsupportedEncodingException e) {
			throw new RuntimeException(e);
		}
	}

	public static String read2ByteLengthString(byte[] in, INT offsetKeeper) {
		// The mask makes the length unsigned, so lengths from 32768 to 65535, stored as negative
		// shorts, read back correctly.
		int len = readShort(in, offsetKeeper) & 0xFFFF;
		String r = ByteUtil.getstring(in, offsetKeeper.value, len);
		offsetKeeper.value += len;

		return r;
	}

	public static void write2ByteLengthString(byte[] out, INT offsetKeeper,
			String value) {
		// The character count is checked first and then the encoded byte count, since one
		// character can encode to several bytes. The byte limit of 65535 is what the unsigned
		// 2-byte prefix can hold.
		if (value.length() > 32767) { // over 2 byte length
			throw new RuntimeException("over 2 byte length");
		}
		byte[] bytesInUtf8 = CharSet.getBytes(value);
		if (bytesInUtf8.length > 0xFFFF) { // over 2 byte length
			throw new RuntimeException("over 2 byte length");
		}
		// For "hello" this writes a length of 5 and then 5 bytes, moving the cursor 7.
		writeShort(out, offsetKeeper, (short) bytesInUtf8.length);
		writeBytes(out, offsetKeeper, bytesInUtf8);
	}

	/**
	 * Each primitive helper moves the cursor by its fixed width: 1 byte for byte and boolean, 2
	 * for short, 3 for the 3-byte int and 4 for int.
	 */
	public static void writeShort(byte[] dest, INT offsetKeeper, short value) {
		ByteUtil.setshort(dest, offsetKeeper.value, value);
		offsetKeeper.value += 2;
	}

	public static short readShort(byte[] in, INT offsetKeeper) {
		short r = ByteUtil.getshort(in, offsetKeeper.value);
		offsetKeeper.value += 2;
		return r;
	}

	public static void write3ByteInt(byte[] dest, INT offsetKeeper, int value) {
		ByteUtil.setint3(dest, offsetKeeper.value, value);
		offsetKeeper.value += 3;
	}

	public static int read3ByteInt(byte[] in, INT offsetKeeper) {
		int r = ByteUtil.getint3(in, offsetKeeper.value);
		offsetKeeper.value += 3;
		return r;
	}

	public static void write4ByteInt(byte[] dest, INT offsetKeeper, int value) {
		ByteUtil.setint(dest, offsetKeeper.value, value);
		offsetKeeper.value += 4;
	}

	public static int read4ByteInt(byte[] in, INT offsetKeeper) {
		int r = ByteUtil.getint(in, offsetKeeper.value);
		offsetKeeper.value += 4;
		return r;
	}

	public static void writeByte(byte[] dest, INT offsetKeeper, byte value) {
		ByteUtil.setbyte(dest, offsetKeeper.value, value);
		offsetKeeper.value += 1;
	}

	public static byte readByte(byte[] in, INT offsetKeeper) {
		byte r = ByteUtil.getbyte(in, offsetKeeper.value);
		offsetKeeper.value += 1;
		return r;
	}

	public static void writeBoolean(byte[] dest, INT offsetKeeper, boolean value) {
		ByteUtil.setboolean(dest, offsetKeeper.value, value);
		offsetKeeper.value += 1;
	}

	public static boolean readBoolean(byte[] in, INT offsetKeeper) {
		boolean r = ByteUtil.getboolean(in, offsetKeeper.value);
		offsetKeeper.value += 1;
		return r;
	}

	public static void writeBytes(byte[] dest, INT offsetKeeper, byte[] value) {
		ByteUtil.setbytes(dest, offsetKeeper.value, value);
		// The cursor moves by the full length of value, so an empty array leaves it where it was.
		offsetKeeper.value += value.length;
	}
}
