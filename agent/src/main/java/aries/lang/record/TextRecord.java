/*
 * Carries a piece of text with a category byte (div) and an int key, and serializes the three as a
 * record. The create factories set all three fields, hashing the text with HashUtil when no key is
 * given. write and read pick the same string encoding from div, so div must be decoded before the
 * text.
 */
package aries.lang.record;

import aries.util.HashUtil;
import aries.util.ObjectToStringV2;
import aries.util.TcpUtil;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class TextRecord extends AbstractRecord {
	private byte div;
	private int key;
	private String text;

	public TextRecord() {
		recordType = 0x012E;
	}

	public static TextRecord create(byte type, String text) {
		return create(type, HashUtil.hash(text), text);
	}

	public static TextRecord create(byte type, int hash, String text) {
		TextRecord record = new TextRecord();
		record.setDiv(type);
		record.setKey(hash);
		record.setText(text);
		return record;
	}

	public byte getDiv() {
		return div;
	}

	public void setDiv(byte div) {
		this.div = div;
	}

	public int getKey() {
		return key;
	}

	public void setKey(int key) {
		this.key = key;
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	@Override
	protected void write(OutputStream out, boolean db) throws IOException {
		TcpUtil.setbyte(out, div);
		TcpUtil.setint(out, key);

		// div 2 uses the long-string form, 7 and 9 use the tiny-string form, and any other value
		// uses the ordinary string form; read mirrors this switch exactly.
		switch (div) {
		case 2:
			TcpUtil.setlongstring(out, text);

			break;
		case 7:
		case 9:
			TcpUtil.settinystring(out, text);

			break;
		default:
			TcpUtil.setstring(out, text);
		}
	}

	@Override
	protected IRecord read(InputStream in, boolean db) {
		this.div = TcpUtil.getbyte(in);
		this.key = TcpUtil.getint(in);

		switch (div) {
		case 2:
			this.text = TcpUtil.getlongstring(in);

			break;
		case 7:
		case 9:
			this.text = TcpUtil.gettinystring(in);

			break;
		default:
			this.text = TcpUtil.getstring(in);
		}

		return this;
	}

	@Override
	public String toString() {
		return ObjectToStringV2.toString(this);
	}
}
