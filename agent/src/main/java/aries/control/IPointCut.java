/*
 * Declares six methods a pointcut provides; perform takes a loader, class, raw class file bytes
 * and a ClassWrapper and returns a boolean.
 */
package aries.control;

import aries.org.objectweb.asm.extend.ClassWrapper;

public interface IPointCut{

	boolean perform(ClassLoader parent, Class clazz, byte[] classfileBuffer, ClassWrapper classBuffer);

	void refresh();

	ClassFilter filter();

	boolean isTarget(String className);

	String getPackageOrNull();

	boolean isType(Object type);

}
