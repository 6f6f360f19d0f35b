package aries.lang;

/**
 * Base of the typed values. On the wire each value is a 1-byte tag (getType()) then its payload;
 * TypeUtil.next reads one back.
 */
public abstract class TYPE implements Comparable<TYPE> {
	public abstract byte getType();

	public abstract String getTypeName();

	public abstract String getStringValue();

	public abstract float getNumberValue();

	public abstract byte[] toBytes();

	public abstract Object toDataObject();

	public abstract int compareTo(TYPE o);

	public abstract boolean isString();

	public abstract boolean isNumber();

	public static int compareTo(TYPE a, TYPE b) {
		if (a == b) return 0;
		if (a == null) return -1;
		return a.compareTo(b);
	}

	protected static int compareTo(String a, String b) {
		if (a == b) return 0;
		if (a == null) return -1;
		if (b == null) return 1;
		return a.compareTo(b);
	}

	protected static int compareTo(byte[] a, byte[] b) {
		if (a == b) return 0;
		if (a == null) return -1;
		if (b == null) return 1;
		for (int i = 0; i < a.length && i < b.length; i++)
			if (a[i] != b[i]) return a[i] < b[i] ? -1 : 1;
		return a.length - b.length;
	}

	protected static int compareTo(short[] a, short[] b) {
		if (a == b) return 0;
		if (a == null) return -1;
		if (b == null) return 1;
		for (int i = 0; i < a.length && i < b.length; i++)
			if (a[i] != b[i]) return a[i] < b[i] ? -1 : 1;
		return a.length - b.length;
	}

	protected static int compareTo(int[] a, int[] b) {
		if (a == b) return 0;
		if (a == null) return -1;
		if (b == null) return 1;
		for (int i = 0; i < a.length && i < b.length; i++)
			if (a[i] != b[i]) return a[i] < b[i] ? -1 : 1;
		return a.length - b.length;
	}

	protected static int compareTo(long[] a, long[] b) {
		if (a == b) return 0;
		if (a == null) return -1;
		if (b == null) return 1;
		for (int i = 0; i < a.length && i < b.length; i++)
			if (a[i] != b[i]) return a[i] < b[i] ? -1 : 1;
		return a.length - b.length;
	}

	protected static int compareTo(float[] a, float[] b) {
		if (a == b) return 0;
		if (a == null) return -1;
		if (b == null) return 1;
		for (int i = 0; i < a.length && i < b.length; i++)
			if (a[i] != b[i]) return Float.compare(a[i], b[i]);
		return a.length - b.length;
	}

	protected static int compareTo(double[] a, double[] b) {
		if (a == b) return 0;
		if (a == null) return -1;
		if (b == null) return 1;
		for (int i = 0; i < a.length && i < b.length; i++)
			if (a[i] != b[i]) return Double.compare(a[i], b[i]);
		return a.length - b.length;
	}

	protected static int compareTo(String[] a, String[] b) {
		if (a == b) return 0;
		if (a == null) return -1;
		if (b == null) return 1;
		for (int i = 0; i < a.length && i < b.length; i++) {
			int c = compareTo(a[i], b[i]);
			if (c != 0) return c;
		}
		return a.length - b.length;
	}

	protected static boolean equals(Object a, Object b) {
		return a == null ? b == null : a.equals(b);
	}

	protected static boolean equals(byte[] a, byte[] b) {
		return java.util.Arrays.equals(a, b);
	}

	protected static boolean equals(short[] a, short[] b) {
		return java.util.Arrays.equals(a, b);
	}

	protected static boolean equals(int[] a, int[] b) {
		return java.util.Arrays.equals(a, b);
	}

	protected static boolean equals(long[] a, long[] b) {
		return java.util.Arrays.equals(a, b);
	}

	protected static boolean equals(float[] a, float[] b) {
		return java.util.Arrays.equals(a, b);
	}

	protected static boolean equals(double[] a, double[] b) {
		return java.util.Arrays.equals(a, b);
	}

	protected static boolean equals(String[] a, String[] b) {
		return java.util.Arrays.equals(a, b);
	}
}
