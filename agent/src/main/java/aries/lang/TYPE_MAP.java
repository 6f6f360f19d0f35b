package aries.lang;

import aries.exception.AriesRuntimeException;
import aries.util.ByteUtil;
import aries.util.TcpUtil;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Map from typed value to typed value (e.g. text hash INT to its text), in insertion order.
 * Wire (tag 51): 4-byte count, then per entry the key and the value, each as a typed value.
 */
public class TYPE_MAP extends TYPE {
	private final LinkedHashMap<TYPE, TYPE> map = new LinkedHashMap<TYPE, TYPE>();

	public TYPE put(TYPE key, TYPE value) { return map.put(key, value); }
	public TYPE get(TYPE key) { return map.get(key); }
	public boolean containsKey(TYPE key) { return map.containsKey(key); }
	public int size() { return map.size(); }

	/** the value's string, or null when the key is missing or NULL */
	public String stringValue(TYPE key) {
		TYPE t = map.get(key);
		return t == null ? null : TypeUtil.cstring(t);
	}

	public byte getType() { return 51; }
	public String getTypeName() { return "type_map"; }
	public String getStringValue() { return map.toString(); }
	public String toString() { return map.toString(); }
	public float getNumberValue() { return 0; }
	public Object toDataObject() { return this; }
	public boolean isString() { return false; }
	public boolean isNumber() { return false; }

	public byte[] toBytes() {
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			TcpUtil.setbyte(out, (byte) 51);
			TcpUtil.setint(out, map.size());
			for (Map.Entry<TYPE, TYPE> e : map.entrySet()) {
				TcpUtil.setbytes(out, e.getKey() == null ? NULL.bytes : e.getKey().toBytes());
				TcpUtil.setbytes(out, e.getValue() == null ? NULL.bytes : e.getValue().toBytes());
			}
			return out.toByteArray();
		} catch (Exception e) {
			return new NULL().toBytes();
		}
	}

	public int compareTo(TYPE o) {
		if (o == null) return 1;
		if (o instanceof TYPE_MAP) return size() - ((TYPE_MAP) o).size();
		return (getType() & 0xff) - (o.getType() & 0xff);
	}

	public int hashCode() { return map.hashCode(); }
	public boolean equals(Object o) { return o instanceof TYPE_MAP && map.equals(((TYPE_MAP) o).map); }

	public static TYPE toObject(TypeUtil o) {
		int cnt = ByteUtil.getint(o.buf, o.offset);
		if (cnt < 0) throw new AriesRuntimeException("Invalid size=" + cnt);
		o.offset += 4;
		TYPE_MAP m = new TYPE_MAP();
		for (int i = 0; i < cnt; i++) {
			TYPE key = o.next();
			m.put(key, o.next());
		}
		return m;
	}
	public static TYPE toObject(byte[] buf, int offset) { return toObject(new TypeUtil(buf, offset)); }
	public static TYPE toObject(InputStream in) {
		int cnt = TcpUtil.getint(in);
		if (cnt < 0) throw new AriesRuntimeException("Invalid size=" + cnt);
		TYPE_MAP m = new TYPE_MAP();
		for (int i = 0; i < cnt; i++) {
			TYPE key = TypeUtil.next(in);
			m.put(key, TypeUtil.next(in));
		}
		return m;
	}
}
