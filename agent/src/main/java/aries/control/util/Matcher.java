package aries.control.util;

public abstract interface Matcher
{
	public abstract int hashCode();

	public abstract boolean equals(Object paramObject);

	public abstract boolean matches(Object target);
}
