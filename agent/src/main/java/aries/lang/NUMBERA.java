package aries.lang;

/** An array of one number type; getBaseType() is the tag of its items. */
public abstract class NUMBERA extends TYPE {
	public abstract int length();

	public abstract String stringValue(int idx);

	public abstract byte byteValue(int idx);

	public abstract short shortValue(int idx);

	public abstract int intValue(int idx);

	public abstract float floatValue(int idx);

	public abstract long longValue(int idx);

	public abstract double doubleValue(int idx);

	public abstract void set(int idx, byte n);

	public abstract void set(int idx, short n);

	public abstract void set(int idx, int n);

	public abstract void set(int idx, float n);

	public abstract void set(int idx, long n);

	public abstract void set(int idx, double n);

	public abstract void set(int idx, TYPE n);

	public abstract byte getBaseType();

	public abstract TYPE indexOf(int idx);

	public abstract NUMBERA create(int len);
}
