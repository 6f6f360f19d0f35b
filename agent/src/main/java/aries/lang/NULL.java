package aries.lang;

import java.io.InputStream;

public class NULL extends TYPE {
	public static final byte[] bytes = { 0 };

	public byte getType() { return 0; }
	public String getTypeName() { return "null"; }
	public String getStringValue() { return null; }
	public String toString() { return "null"; }
	public float getNumberValue() { return 0; }
	public byte[] toBytes() { return new byte[] { 0 }; }
	public Object toDataObject() { return null; }

	public int compareTo(TYPE o) {
		if (o == null || o.getType() == 0) return 0;
		return -1;
	}

	public boolean isString() { return false; }
	public boolean isNumber() { return false; }

	public int hashCode() { return 0; }
	public boolean equals(Object o) { return o instanceof NULL; }

	public static TYPE toObject(TypeUtil o) { return new NULL(); }
	public static TYPE toObject(byte[] buf, int offset) { return new NULL(); }
	public static TYPE toObject(InputStream in) { return new NULL(); }
}
