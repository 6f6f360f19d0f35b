/*
 * Abstract base for string arrays, where each subclass supplies its own tag. The static
 * getBaseType maps array tags 43, 44 and 45 to element tags 17, 18 and 19, and returns 0 for
 * anything else.
 */
package aries.lang;

public abstract class STRINGA extends TYPE
{

	public abstract int length();

	public abstract String stringValue(int idx);

	public abstract void set(int idx, String n);

	public abstract void set(int idx, TYPE n);

	public abstract TYPE indexOf(int idx);

	public abstract STRINGA create(int len);

	public abstract String get(int idx);

	public String getBaseTypeName()
	{
		switch (getType()) {
		case 43:
			return "tiny_string";
		case 44:
			return "string";
		case 45:
			return "long_string";
		default:
			return "unknown";
		}
	}

	public static byte getBaseType(byte arrType)
	{
		switch (arrType) {
		case 43:
			return 17;
		case 44:
			return 18;
		case 45:
			return 19;
		default:
			return 0;
		}
	}
}
