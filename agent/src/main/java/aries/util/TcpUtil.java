package aries.util;

import aries.exception.AriesRuntimeException;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * The stream forms of ByteUtil: the same big-endian layouts read from an InputStream and
 * written to an OutputStream. A read past the end of the stream throws AriesRuntimeException.
 */
public class TcpUtil {
	public static byte[] getbytes(InputStream in, int len) {
		if (len < 0)
			throw new AriesRuntimeException("Invalid size=" + len);
		byte[] b = new byte[len];
		try {
			int off = 0;
			while (off < len) {
				int n = in.read(b, off, len - off);
				if (n < 0)
					throw new AriesRuntimeException("end of stream");
				off += n;
			}
		} catch (IOException e) {
			throw new AriesRuntimeException(e.toString());
		}
		return b;
	}

	public static byte getbyte(InputStream in) {
		return getbytes(in, 1)[0];
	}

	public static short getshort(InputStream in) {
		return ByteUtil.getshort(getbytes(in, 2), 0);
	}

	public static int getint3(InputStream in) {
		return ByteUtil.getint3(getbytes(in, 3), 0);
	}

	public static int getint(InputStream in) {
		return ByteUtil.getint(getbytes(in, 4), 0);
	}

	public static long getlong5(InputStream in) {
		return ByteUtil.getlong5(getbytes(in, 5), 0);
	}

	public static long getlong(InputStream in) {
		return ByteUtil.getlong(getbytes(in, 8), 0);
	}

	public static float getfloat(InputStream in) {
		return ByteUtil.getfloat(getbytes(in, 4), 0);
	}

	public static double getdouble(InputStream in) {
		return ByteUtil.getdouble(getbytes(in, 8), 0);
	}

	public static String gettinystring(InputStream in) {
		return CharSet.getString(getbytes(in, getbyte(in) & 0xFF));
	}

	public static String getstring(InputStream in) {
		return CharSet.getString(getbytes(in, getshort(in) & 0xFFFF));
	}

	public static String getlongstring(InputStream in) {
		return CharSet.getString(getbytes(in, getint(in)));
	}

	public static void setbytes(OutputStream out, byte[] b) throws IOException {
		out.write(b);
	}

	public static void setbyte(OutputStream out, byte v) throws IOException {
		out.write(v);
	}

	public static void setshort(OutputStream out, short v) throws IOException {
		out.write(ByteUtil.setshort(new byte[2], 0, v));
	}

	public static void setint3(OutputStream out, int v) throws IOException {
		out.write(ByteUtil.setint3(new byte[3], 0, v));
	}

	public static void setint(OutputStream out, int v) throws IOException {
		out.write(ByteUtil.setint(new byte[4], 0, v));
	}

	public static void setlong(OutputStream out, long v) throws IOException {
		out.write(ByteUtil.setlong(new byte[8], 0, v));
	}

	public static void settinystring(OutputStream out, String s) throws IOException {
		out.write(ByteUtil.settinystring(s));
	}

	public static void setstring(OutputStream out, String s) throws IOException {
		out.write(ByteUtil.setstring(s));
	}

	/** 4-byte length and the UTF-8 bytes; null as empty */
	public static void setlongstring(OutputStream out, String s) throws IOException {
		byte[] b = CharSet.getBytes(s);
		setint(out, b.length);
		out.write(b);
	}
}
