/*
 * Declares a filter's decisions: refreshing its state, allowing classes or packages, ignoring
 * classes or methods, and isA tests on a wrapper or class name, optionally given the raw class
 * bytes.
 */
package aries.control;

import aries.org.objectweb.asm.extend.ClassWrapper;
import aries.org.objectweb.asm.extend.MethodWrapper;

public interface ClassFilter {
	public void refresh();

	public boolean allow(ClassWrapper wrapper);

	public boolean allow(String packageName);

	public boolean ignore(ClassWrapper wrapper);

	public boolean ignore(MethodWrapper method);

	public boolean isA(ClassWrapper classWrapper);

	public boolean isA(ClassWrapper wrapper, byte[] classBytes);

	public boolean isA(String className);

	public boolean isA(String className, byte[] classBytes);
}
