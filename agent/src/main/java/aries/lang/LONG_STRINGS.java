package aries.lang;

import aries.exception.AriesRuntimeException;
import aries.util.ByteUtil;
import aries.util.TcpUtil;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

/** Strings with a 4-byte length each, after a 4-byte count (tag 45). */
public class LONG_STRINGS extends STRINGA {
	public String[] value;
	public LONG_STRINGS() { value = new String[0]; }
	public LONG_STRINGS(String[] value) { this.value = value; }
	public byte getType() { return 45; }
	public String getTypeName() { return "long_strings"; }
	public float getNumberValue() { return 0; }
	public String getStringValue() {
		if (value == null) return null;
		StringBuffer sb = new StringBuffer("[");
		for (int i = 0; i < value.length; i++) {
			if (i > 0) sb.append(",");
			sb.append(value[i]);
		}
		return sb.append("]").toString();
	}
	public String toString() { return getStringValue(); }

	public byte[] toBytes() {
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			TcpUtil.setbyte(out, (byte) 45);
			TcpUtil.setint(out, length());
			for (int i = 0; i < length(); i++) TcpUtil.setlongstring(out, value[i]);
			return out.toByteArray();
		} catch (Exception e) {
			return new NULL().toBytes();
		}
	}

	public Object toDataObject() { return value; }

	public int compareTo(TYPE o) {
		if (o == null) return 1;
		if (this == o) return 0;
		if (o instanceof LONG_STRINGS) return compareTo(value, ((LONG_STRINGS) o).value);
		return (getType() & 0xff) - (o.getType() & 0xff);
	}

	public boolean isString() { return false; }
	public boolean isNumber() { return false; }

	public int hashCode() { return value == null ? 0 : java.util.Arrays.hashCode(value); }
	public boolean equals(Object o) {
		if (o instanceof LONG_STRINGS) return equals(value, ((LONG_STRINGS) o).value);
		return false;
	}

	public static TYPE toObject(TypeUtil o) {
		int cnt = ByteUtil.getint(o.buf, o.offset);
		if (cnt < 0) throw new AriesRuntimeException("Invalid size=" + cnt);
		o.offset += 4;
		String[] value = new String[cnt];
		for (int i = 0; i < cnt; i++) {
			value[i] = LONG_STRING.read(o.buf, o.offset);
			o.offset += 4 + ByteUtil.getint(o.buf, o.offset);
		}
		return new LONG_STRINGS(value);
	}
	public static TYPE toObject(byte[] buf, int offset) {
		return toObject(new TypeUtil(buf, offset));
	}
	public static TYPE toObject(InputStream in) {
		int cnt = TcpUtil.getint(in);
		if (cnt < 0) throw new AriesRuntimeException("Invalid size=" + cnt);
		String[] value = new String[cnt];
		for (int i = 0; i < cnt; i++) value[i] = TcpUtil.getlongstring(in);
		return new LONG_STRINGS(value);
	}

	public STRINGA create(int len) { return new LONG_STRINGS(new String[len]); }
	public TYPE indexOf(int idx) { return new LONG_STRING(value[idx]); }
	public int length() { return value == null ? 0 : value.length; }
	public void set(int idx, String n) { value[idx] = n; }
	public void set(int idx, TYPE n) { value[idx] = n.getStringValue(); }
	public String stringValue(int idx) { return value[idx]; }
	public String get(int idx) { return value[idx]; }
}
