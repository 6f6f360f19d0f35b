/*
 * Formats method identities for instrumentation, and decides whether a method's size falls outside
 * the configured bounds for bytecode changes.
 */
package aries.control.bci.asm.util;

import aries.base.config.ConfigCache;
import aries.base.log.Logger;
import aries.org.objectweb.asm.extend.MethodWrapper;
import aries.org.objectweb.asm.tree.MethodNode;
import aries.util.JavaClassUtils;

public class HookingUtil {

	private HookingUtil() {
	}

	public static String makeNTypeStr(String nType, String className,
			MethodNode methodNode) {
		return makeNTypeStr(kindOf(nType), className, methodNode);
	}

	/**
	 * Example for class com.a.Foo and method run with desc ()V: 'C' gives Foo, 'S' gives Foo.run,
	 * 'M' gives run, and any other char gives com.a.Foo.run()V. A null className comes back as
	 * null for 'C' but becomes null.run for 'S'.
	 */
	public static String makeNTypeStr(char nType, String className,
			MethodNode methodNode) {
		switch (nType) {
		case 'C':
			if (className == null || className.indexOf('.') < 0)
				return className;
			else {
				return shortClassName(className);
			}
		case 'S':
			if (className == null || className.indexOf('.') < 0)
				return className + '.' + methodNode.name;
			else {
				return shortClassName(className) + '.' + methodNode.name;
			}

		case 'M':
			return methodNode.name;
		default:
			return className + '.' + methodNode.name + methodNode.desc;
		}
	}

	private static String shortClassName(String className) {
		return className.substring(className.lastIndexOf('.') + 1);
	}

	/**
	 * Only the first letter matters, compared case-insensitively, so "short" maps to 'S' and
	 * "Class" to 'C'. Null, or any other first letter, maps to 'F', the full form.
	 */
	private static char kindOf(String nType) {
		if (nType != null) {
			String nType_tmp = nType.toUpperCase();
			if (nType_tmp.startsWith("C"))
				return 'C';
			if (nType_tmp.startsWith("M"))
				return 'M';
			if (nType_tmp.startsWith("S"))
				return 'S';
		}
		return 'F';
	}

	public static String makeSimpleMethodInfo(MethodNode methodNode) {
		return methodNode.name + describeMethod(methodNode);
	}

	private static String describeMethod(MethodNode methodNode) {
		return describeDescriptor(methodNode.name, methodNode.desc);
	}

	private static String describeDescriptor(String name, String desc) {
		String s = JavaClassUtils.simpleDescription(desc);
		if (s != null)
			return s;
		return name + "(parse-err)";
	}

	/**
	 * Returns true when the method should be skipped, meaning its size is above
	 * bci_method_max_size or below bci_method_min_size. Sizes equal to either bound pass. With a
	 * max of 1000, a 1200-byte method returns true and is logged as too big.
	 */
	private static boolean checkMethodSize(String cname, String name, int size) {
		if (size > ConfigCache.getInt("bci_method_max_size")) {
			Logger.debug("I001", cname + "." + name + " is too big " + size
					+ "bytes");
			return true;
		}
		if (size < ConfigCache.getInt("bci_method_min_size")) {
			Logger.debug("I001", cname + "." + name + " is too small " + size
					+ "bytes");
			return true;
		}
		return false;
	}

	public static boolean isOverMethodBytes(String className,
			MethodWrapper methodWrapper) {
		return checkMethodSize(className, methodWrapper.method.name,
				methodWrapper.getMaxSize());
	}
}
