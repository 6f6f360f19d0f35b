/*
 * Turns Java primitives, strings and byte arrays into encoded bytes through the aries.lang type
 * classes, and reads TYPE objects back into plain Java values. Each encoder writes NULL.bytes
 * instead of a typed value when the input is zero, false or null. Each numeric reader returns a
 * default of false or 0 when the TYPE is not a NUMBER. The insertCmd helpers put a command byte or
 * byte sequence in front of an encoded payload.
 */
package aries.lang.util;

import aries.lang.BYTE;
import aries.lang.BYTES;
import aries.lang.DOUBLE;
import aries.lang.FLOAT;
import aries.lang.INT;
import aries.lang.INT3;
import aries.lang.LONG;
import aries.lang.LONG5;
import aries.lang.LONG_BYTES;
import aries.lang.LONG_STRING;
import aries.lang.NULL;
import aries.lang.NUMBER;
import aries.lang.SHORT;
import aries.lang.STRING;
import aries.lang.TINY_BYTES;
import aries.lang.TINY_STRING;
import aries.lang.TYPE;
import aries.util.ByteUtil;

public class ProtocolUtil
{
	/**
	 * false is sent as the null value and true as a one-byte BYTE holding 1.
	 */
	public static byte[] toBytes (boolean v) { return v ? BYTE.toBytes((byte) 1) : NULL.bytes; }
	/**
	 * Zero gives the null value rather than a typed zero. The other numeric overloads below follow
	 * the same rule.
	 */
	public static byte[] toBytes (byte v) { return (v == 0) ? NULL.bytes : BYTE.toBytes(v); }
	public static byte[] toBytes (short v) { return (v == 0) ? NULL.bytes : SHORT.toBytes(v); }
	public static byte[] toBytes (int v) { return (v == 0) ? NULL.bytes : INT.toBytes(v); }
	public static byte[] toBytes3 (int v) { return (v == 0) ? NULL.bytes : INT3.toBytes(v); }
	public static byte[] toBytes (long v) { return (v == 0) ? NULL.bytes : LONG.toBytes(v); }
	public static byte[] toBytes5 (long v) { return (v == 0) ? NULL.bytes : LONG5.toBytes(v); }
	/**
	 * In Java -0.0 == 0 is true, so -0.0 is also sent as the null value. NaN is not equal to 0, so
	 * it is still encoded as FLOAT.
	 */
	public static byte[] toBytes (float v) { return (v == 0) ? NULL.bytes : FLOAT.toBytes(v); }
	public static byte[] toBytes (double v) { return (v == 0) ? NULL.bytes : DOUBLE.toBytes(v); }

	/**
	 * The suffix picks the encoder: TS uses TINY_STRING, SS uses STRING and LS uses LONG_STRING.
	 * Only null maps to the null value, so an empty String is still encoded as a string type.
	 */
	public static byte[] toBytesTS (String v) { return (v == null) ? NULL.bytes : TINY_STRING.toBytes(v); }
	public static byte[] toBytesSS (String v) { return (v == null) ? NULL.bytes : STRING.toBytes(v); }
	public static byte[] toBytesLS (String v) { return (v == null) ? NULL.bytes : LONG_STRING.toBytes(v); }
	public static byte[] toBytesLB (byte[] v) { return (v == null) ? NULL.bytes : LONG_BYTES.toBytes(v); }
	public static byte[] toBytesSB (byte[] v) { return (v == null) ? NULL.bytes : BYTES.toBytes(v); }
	public static byte[] toBytesTB (byte[] v) { return (v == null) ? NULL.bytes : TINY_BYTES.toBytes(v); }

	public static boolean toValueBOOL (TYPE t) { return (t instanceof NUMBER) ? (((NUMBER) t).byteValue() != 0) : false; }
	/**
	 * The instanceof test is false for a null t, so a null argument returns 0 rather than
	 * throwing.
	 */
	public static byte toValueB (TYPE t) { return (t instanceof NUMBER) ? ((NUMBER) t).byteValue() : 0; }
	public static short toValueS (TYPE t) { return (t instanceof NUMBER) ? ((NUMBER) t).shortValue() : 0; }
	public static int toValueI (TYPE t) { return (t instanceof NUMBER) ? ((NUMBER) t).intValue() : 0; }
	public static long toValueL (TYPE t) { return (t instanceof NUMBER) ? ((NUMBER) t).longValue() : 0; }
	public static float toValueF (TYPE t) { return (t instanceof NUMBER) ? ((NUMBER) t).floatValue() : 0; }
	public static double toValueD (TYPE t) { return (t instanceof NUMBER) ? ((NUMBER) t).doubleValue() : 0; }

	// type code 0 is the null value
	public static String toValueSTR (TYPE t) { return (t.getType() == 0) ? null : t.getStringValue(); }
	/**
	 * Error text is read the same way as strings. Unlike the numeric readers, this path calls
	 * t.getType(), so a null t throws NullPointerException.
	 */
	public static String toValueERR (TYPE t) { return toValueSTR(t); }

	public static byte[] toValueBYTES (TYPE t)
	{
		// Each listed code is cast to its matching byte-array class. Any other code, including the
		// null code 0, returns null.
		switch (t.getType())
		{
			// This returns the wrapper's own array field, not a copy, so any change the caller
			// makes is seen through t.
			case 33: return ((BYTES) t).value;
			case 35: return ((LONG_BYTES) t).value;
			case 36: return ((TINY_BYTES) t).value;
			default: return null;
		}
	}
	
	public static byte[] insertCmd(byte[] data, byte cmd)
	{
		// Example: 3 data bytes give a 4-byte array [cmd, d0, d1, d2]. data must not be null.
		byte[] out = new byte[data.length + 1];
		ByteUtil.setbyte(out, 0, cmd);
		System.arraycopy(data, 0, out, 1, data.length);
		return out;
	}
	
	public static byte[] insertCmd(byte[] data, byte[] cmd)
	{
		// Example: a 2-byte cmd and 3 data bytes give 5 bytes, with cmd at offsets 0–1 and data at
		// 2–4.
		byte[] out = new byte[data.length + cmd.length];
		System.arraycopy(cmd, 0, out, 0, cmd.length);
		System.arraycopy(data, 0, out, cmd.length, data.length);
		return out;
	}
}
