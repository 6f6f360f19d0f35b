package aries.base;

import java.lang.reflect.Method;

/**
 * Java 9+ API reached by reflection, so that the base module still loads on Java 6-8.
 */
public class Java9 {
	private Java9() {
	}

	public static ClassLoader getPlatformClassLoaderOrNull() {
		Object loader = invokeOrNull(ClassLoader.class, null, "getPlatformClassLoader");
		return loader instanceof ClassLoader ? (ClassLoader) loader : null;
	}

	/** The module of the class as text ("module java.base", "unnamed module @..."); "" before Java 9. */
	public static String getModule(Class<?> clazz) {
		Object module = invokeOrNull(Class.class, clazz, "getModule");
		return module == null ? "" : module.toString();
	}

	private static Object invokeOrNull(Class<?> owner, Object target, String name) {
		try {
			Method method = owner.getMethod(name);
			return method.invoke(target);
		} catch (Exception e) {
			return null;
		}
	}
}
