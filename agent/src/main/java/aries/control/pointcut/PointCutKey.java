/*
 * A class-and-method key used both for equality lookups and as a Matcher, where a null method name
 * stands for the whole class.
 */
package aries.control.pointcut;

import aries.control.util.Matcher;

public class PointCutKey implements Matcher {
	private final String className;
	private final String methodName;

	public PointCutKey(String className, String methodName) {
		this.className = className;
		this.methodName = methodName;
	}

	@Override
	public boolean equals(Object o) {
		if (this == o)
			return true;
		if (o == null)
			return false;

		if (o instanceof PointCutKey) {
			PointCutKey that = (PointCutKey) o;

			// A key with a null method equals only another key with a null method, while matches
			// treats null as a wildcard over every method of the class.
			if (this.methodName == null)
				return className.equals(that.className) && that.methodName == null;
			else
				return this.className.equals(that.className) && this.methodName.equals(that.methodName);
		}

		return false;
	}

	/**
	 * Hashing on the class name alone keeps equal keys in one bucket, because equality always
	 * requires equal class names.
	 */
	@Override
	public int hashCode() {
		return this.className.hashCode();
	}

	@Override
	public boolean matches(Object key) {
		if (key instanceof PointCutKey) {
			PointCutKey that = (PointCutKey) key;
			if (methodName == null)
				return className.equals(that.className);
			else
				return className.equals(that.className) && methodName.equals(that.methodName);
		} else {
			return false;
		}
	}
}
