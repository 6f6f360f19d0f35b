package aries.util;

/**
 * Big-endian reads and writes of primitives and length-prefixed UTF-8 strings in byte arrays.
 * A tiny string has a 1-byte length, a string a 2-byte length, a long string a 4-byte length.
 */
public class ByteUtil {
	public static byte getbyte(byte[] buf, int off) {
		return buf[off];
	}

	public static byte[] setbyte(byte[] buf, int off, byte v) {
		buf[off] = v;
		return buf;
	}

	public static boolean getboolean(byte[] buf, int off) {
		return buf[off] != 0;
	}

	public static byte[] setboolean(byte[] buf, int off, boolean v) {
		buf[off] = (byte) (v ? 1 : 0);
		return buf;
	}

	public static short getshort(byte[] buf, int off) {
		return (short) (((buf[off] & 0xFF) << 8) | (buf[off + 1] & 0xFF));
	}

	public static byte[] setshort(byte[] buf, int off, short v) {
		buf[off] = (byte) (v >>> 8);
		buf[off + 1] = (byte) v;
		return buf;
	}

	public static int getint3(byte[] buf, int off) {
		// sign-extended 24-bit value
		return ((buf[off] << 16) | ((buf[off + 1] & 0xFF) << 8) | (buf[off + 2] & 0xFF));
	}

	public static byte[] setint3(byte[] buf, int off, int v) {
		buf[off] = (byte) (v >>> 16);
		buf[off + 1] = (byte) (v >>> 8);
		buf[off + 2] = (byte) v;
		return buf;
	}

	public static int getint(byte[] buf, int off) {
		return ((buf[off] & 0xFF) << 24) | ((buf[off + 1] & 0xFF) << 16) | ((buf[off + 2] & 0xFF) << 8) | (buf[off + 3] & 0xFF);
	}

	public static byte[] setint(byte[] buf, int off, int v) {
		buf[off] = (byte) (v >>> 24);
		buf[off + 1] = (byte) (v >>> 16);
		buf[off + 2] = (byte) (v >>> 8);
		buf[off + 3] = (byte) v;
		return buf;
	}

	public static long getlong5(byte[] buf, int off) {
		// sign-extended 40-bit value
		return ((long) buf[off] << 32) | ((long) (buf[off + 1] & 0xFF) << 24) | ((buf[off + 2] & 0xFF) << 16) | ((buf[off + 3] & 0xFF) << 8) | (buf[off + 4] & 0xFF);
	}

	public static byte[] setlong5(byte[] buf, int off, long v) {
		buf[off] = (byte) (v >>> 32);
		buf[off + 1] = (byte) (v >>> 24);
		buf[off + 2] = (byte) (v >>> 16);
		buf[off + 3] = (byte) (v >>> 8);
		buf[off + 4] = (byte) v;
		return buf;
	}

	public static long getlong(byte[] buf, int off) {
		return ((long) getint(buf, off) << 32) | (getint(buf, off + 4) & 0xFFFFFFFFL);
	}

	public static byte[] setlong(byte[] buf, int off, long v) {
		setint(buf, off, (int) (v >>> 32));
		setint(buf, off + 4, (int) v);
		return buf;
	}

	public static float getfloat(byte[] buf, int off) {
		return Float.intBitsToFloat(getint(buf, off));
	}

	public static byte[] setfloat(byte[] buf, int off, float v) {
		return setint(buf, off, Float.floatToIntBits(v));
	}

	public static double getdouble(byte[] buf, int off) {
		return Double.longBitsToDouble(getlong(buf, off));
	}

	public static byte[] setdouble(byte[] buf, int off, double v) {
		return setlong(buf, off, Double.doubleToLongBits(v));
	}

	public static byte[] getbytes(byte[] buf, int off, int len) {
		byte[] b = new byte[len];
		System.arraycopy(buf, off, b, 0, len);
		return b;
	}

	public static byte[] setbytes(byte[] buf, int off, byte[] src) {
		System.arraycopy(src, 0, buf, off, src.length);
		return buf;
	}

	/** the len bytes at off, as UTF-8 */
	public static String getstring(byte[] buf, int off, int len) {
		return CharSet.getString(buf, off, len);
	}

	/** a string with a 2-byte length at off */
	public static String getstring(byte[] buf, int off) {
		return getstring(buf, off + 2, getshort(buf, off) & 0xFFFF);
	}

	/** a string with a 1-byte length at off */
	public static String gettinystring(byte[] buf, int off) {
		return getstring(buf, off + 1, buf[off] & 0xFF);
	}

	/** 2-byte length and the UTF-8 bytes, cut at 65535 bytes; null as empty */
	public static byte[] setstring(String s) {
		return withLength(CharSet.getBytes(s), 2, 0xFFFF);
	}

	/** 1-byte length and the UTF-8 bytes, cut at 255 bytes; null as empty */
	public static byte[] settinystring(String s) {
		return withLength(CharSet.getBytes(s), 1, 0xFF);
	}

	private static byte[] withLength(byte[] s, int lenBytes, int max) {
		int len = Math.min(s.length, max);
		byte[] b = new byte[lenBytes + len];
		if (lenBytes == 1)
			b[0] = (byte) len;
		else
			setshort(b, 0, (short) len);
		System.arraycopy(s, 0, b, lenBytes, len);
		return b;
	}
}
