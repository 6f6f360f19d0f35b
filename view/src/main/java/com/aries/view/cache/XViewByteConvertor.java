/*
 * Writes primitives and strings to an OutputStream as fixed-width byte groups. ByteUtil encodes
 * each value into one of this instance's scratch arrays, and that array is then written out.
 * Because the arrays are reused on every call, one instance must not serve concurrent writers.
 */
package com.aries.view.cache;

import aries.util.ByteUtil;
import aries.util.CharSet;

import java.io.IOException;
import java.io.OutputStream;

public class XViewByteConvertor {

	/**
	 * Scratch buffers sized for short, int, and long or double; reused, not reallocated, per
	 * value.
	 */
	private byte BYTE2[] = new byte[2];
	private byte BYTE4[] = new byte[4];
	private byte BYTE8[] = new byte[8];

	/** convert byte */
	public void setbyte(OutputStream out, byte b) throws IOException {
		out.write(b);
	}

	/** convert byte with array */
	public void setbytes(OutputStream out, byte[] b) throws IOException {
		out.write(b);
	}

	/** convert boolean */
	public void setboolean(OutputStream out, boolean value) throws IOException {
		final byte OK = 0x01;
		final byte NO = 0x00;
		setbyte(out, value ? OK : NO);
	}

	/** convert string as length-prefixed bytes */
	public void setstring(OutputStream out, String s) throws IOException {
		// Null and empty strings both encode as a two-byte zero length with no body, so a reader
		// cannot tell them apart.
		if (s == null) {
			setshort(out, (short) 0);
		}
		else {
			if (s.length() == 0) {
				setshort(out, (short) 0);
				return;
			}

			byte buf[] = CharSet.getBytes(s);
			int len = buf.length;
			// Caps the body at 65535 bytes. The cast stores 65535 as the bit pattern of (short)
			// -1, so readers must treat the prefix as unsigned; a 70000-byte encoding writes
			// length 65535 and only its first 65535 bytes.
			if (len > 65535) len = 65535;
			setshort(out, (short) len);
			out.write(buf, 0, len);
		}
	}

	/** convert int */
	public void setint(OutputStream out, int value) throws IOException {
		out.write(ByteUtil.setint(BYTE4, 0, value));
	}

	/** convert short with array */
	public void setshort(OutputStream out, short value) throws IOException {
		out.write(ByteUtil.setshort(BYTE2, 0, value));
	}

	/** convert long */
	public void setlong(OutputStream out, long value) throws IOException {
		out.write(ByteUtil.setlong(BYTE8, 0, value));
	}

	/** convert double */
	public void setdouble(OutputStream out, double value) throws IOException {
		out.write(ByteUtil.setdouble(BYTE8, 0, value));
	}
}
