package aries.lang;

import aries.exception.AriesRuntimeException;
import aries.util.ByteUtil;
import aries.util.TcpUtil;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/** List of typed values. Wire (tag 49): 4-byte count, then each value as a typed value. */
public class TLIST extends TYPE {
	private final ArrayList<TYPE> list = new ArrayList<TYPE>();

	public boolean add(TYPE value) { return list.add(value); }
	public TYPE get(int i) { return list.get(i); }
	public TYPE remove(int i) { return list.remove(i); }
	public int size() { return list.size(); }
	public boolean isEmpty() { return list.isEmpty(); }
	public boolean contains(TYPE value) { return list.contains(value); }
	public int indexOf(TYPE value) { return list.indexOf(value); }

	/** as plain Java values, the way TMAP.toMap() gives them */
	public List<Object> toList() {
		List<Object> r = new ArrayList<Object>(list.size());
		for (TYPE t : list) r.add(t == null ? null : t.toDataObject());
		return r;
	}

	public byte getType() { return 49; }
	public String getTypeName() { return "tlist"; }
	public String getStringValue() { return list.toString(); }
	public String toString() { return list.toString(); }
	public float getNumberValue() { return 0; }
	public Object toDataObject() { return toList(); }
	public boolean isString() { return false; }
	public boolean isNumber() { return false; }

	public byte[] toBytes() {
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			TcpUtil.setbyte(out, (byte) 49);
			TcpUtil.setint(out, list.size());
			for (TYPE t : list) TcpUtil.setbytes(out, t == null ? NULL.bytes : t.toBytes());
			return out.toByteArray();
		} catch (Exception e) {
			return new NULL().toBytes();
		}
	}

	public int compareTo(TYPE o) {
		if (o == null) return 1;
		if (o instanceof TLIST) {
			TLIST ol = (TLIST) o;
			for (int i = 0; i < size() && i < ol.size(); i++) {
				int c = compareTo(get(i), ol.get(i));
				if (c != 0) return c;
			}
			return size() - ol.size();
		}
		return (getType() & 0xff) - (o.getType() & 0xff);
	}

	public int hashCode() { return list.hashCode(); }
	public boolean equals(Object o) { return o instanceof TLIST && list.equals(((TLIST) o).list); }

	public static TYPE toObject(TypeUtil o) {
		int cnt = ByteUtil.getint(o.buf, o.offset);
		if (cnt < 0) throw new AriesRuntimeException("Invalid size=" + cnt);
		o.offset += 4;
		TLIST l = new TLIST();
		for (int i = 0; i < cnt; i++) l.add(o.next());
		return l;
	}
	public static TYPE toObject(byte[] buf, int offset) { return toObject(new TypeUtil(buf, offset)); }
	public static TYPE toObject(InputStream in) {
		int cnt = TcpUtil.getint(in);
		if (cnt < 0) throw new AriesRuntimeException("Invalid size=" + cnt);
		TLIST l = new TLIST();
		for (int i = 0; i < cnt; i++) l.add(TypeUtil.next(in));
		return l;
	}
}
