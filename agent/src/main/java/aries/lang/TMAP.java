package aries.lang;

import aries.exception.AriesRuntimeException;
import aries.util.ByteUtil;
import aries.util.TcpUtil;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.Collections;
import java.util.Enumeration;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * String-keyed map of typed values, in insertion order.
 * Wire (tag 50): 4-byte count, then per entry the key as a 2-byte-length UTF-8 string and the
 * value as a typed value (tag and payload).
 */
public class TMAP extends TYPE {
	private final LinkedHashMap<String, TYPE> map;

	public TMAP() { map = new LinkedHashMap<String, TYPE>(); }
	public TMAP(int initialCapacity, float loadFactor) { map = new LinkedHashMap<String, TYPE>(initialCapacity, loadFactor); }

	public TYPE put(String key, TYPE value) { return map.put(key, value); }
	public TYPE get(String key) { return map.get(key); }
	/** put, under the name Kotlin's map[key] = value uses */
	public void set(String key, TYPE value) { map.put(key, value); }
	public TYPE remove(String key) { return map.remove(key); }
	public boolean containsKey(String key) { return map.containsKey(key); }
	public int size() { return map.size(); }
	public boolean isEmpty() { return map.isEmpty(); }
	public Enumeration<String> keys() { return Collections.enumeration(map.keySet()); }

	/** the value's string, or null when the key is missing or NULL */
	public String stringValue(String key) {
		TYPE t = map.get(key);
		return t == null ? null : TypeUtil.cstring(t);
	}
	/** the numbers below are 0 (false) when the key is missing or not a number */
	public boolean boolValue(String key) { return TypeUtil.cbyte(map.get(key)) != 0; }
	public byte byteValue(String key) { return TypeUtil.cbyte(map.get(key)); }
	public short shortValue(String key) { return TypeUtil.cshort(map.get(key)); }
	public int intValue(String key) { return TypeUtil.cint(map.get(key)); }
	public long longValue(String key) { return TypeUtil.clong(map.get(key)); }
	public double doubleValue(String key) { return TypeUtil.cdouble(map.get(key)); }
	public long longValueOrDefault(String key, long def) {
		TYPE t = map.get(key);
		return t instanceof NUMBER ? ((NUMBER) t).longValue() : def;
	}

	/** each value as its toDataObject(): nested TMAPs as Maps, TLISTs as Lists */
	public Map<String, Object> toMap() {
		Map<String, Object> m = new LinkedHashMap<String, Object>();
		for (Map.Entry<String, TYPE> e : map.entrySet()) m.put(e.getKey(), e.getValue() == null ? null : e.getValue().toDataObject());
		return m;
	}

	/** JSON text; strings are quoted as they are, without escapes */
	public String toJSONString() {
		StringBuilder sb = new StringBuilder("{");
		for (Map.Entry<String, TYPE> e : map.entrySet()) {
			if (sb.length() > 1) sb.append(',');
			sb.append('"').append(e.getKey()).append("\":");
			appendJSON(sb, e.getValue());
		}
		return sb.append('}').toString();
	}

	private static void appendJSON(StringBuilder sb, TYPE t) {
		if (t == null || t.getType() == 0) sb.append("null");
		else if (t instanceof TMAP) sb.append(((TMAP) t).toJSONString());
		else if (t instanceof TLIST) {
			TLIST l = (TLIST) t;
			sb.append('[');
			for (int i = 0; i < l.size(); i++) {
				if (i > 0) sb.append(',');
				appendJSON(sb, l.get(i));
			}
			sb.append(']');
		} else if (t.isNumber()) sb.append(t.getStringValue());
		else sb.append('"').append(t.getStringValue()).append('"');
	}

	public byte getType() { return 50; }
	public String getTypeName() { return "tmap"; }
	public String getStringValue() { return map.toString(); }
	public String toString() { return map.toString(); }
	public float getNumberValue() { return 0; }
	public Object toDataObject() { return toMap(); }
	public boolean isString() { return false; }
	public boolean isNumber() { return false; }

	public byte[] toBytes() {
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			TcpUtil.setbyte(out, (byte) 50);
			TcpUtil.setint(out, map.size());
			for (Map.Entry<String, TYPE> e : map.entrySet()) {
				TcpUtil.setstring(out, e.getKey());
				TcpUtil.setbytes(out, e.getValue() == null ? NULL.bytes : e.getValue().toBytes());
			}
			return out.toByteArray();
		} catch (Exception e) {
			return new NULL().toBytes();
		}
	}

	public int compareTo(TYPE o) {
		if (o == null) return 1;
		if (o instanceof TMAP) return size() - ((TMAP) o).size();
		return (getType() & 0xff) - (o.getType() & 0xff);
	}

	public int hashCode() { return map.hashCode(); }
	public boolean equals(Object o) { return o instanceof TMAP && map.equals(((TMAP) o).map); }

	public static TYPE toObject(TypeUtil o) {
		int cnt = ByteUtil.getint(o.buf, o.offset);
		if (cnt < 0) throw new AriesRuntimeException("Invalid size=" + cnt);
		o.offset += 4;
		TMAP m = new TMAP();
		for (int i = 0; i < cnt; i++) {
			String key = ByteUtil.getstring(o.buf, o.offset);
			o.offset += 2 + (ByteUtil.getshort(o.buf, o.offset) & 0xffff);
			m.put(key, o.next());
		}
		return m;
	}
	public static TYPE toObject(byte[] buf, int offset) { return toObject(new TypeUtil(buf, offset)); }
	public static TYPE toObject(InputStream in) {
		int cnt = TcpUtil.getint(in);
		if (cnt < 0) throw new AriesRuntimeException("Invalid size=" + cnt);
		TMAP m = new TMAP();
		for (int i = 0; i < cnt; i++) {
			String key = TcpUtil.getstring(in);
			m.put(key, TypeUtil.next(in));
		}
		return m;
	}
}
