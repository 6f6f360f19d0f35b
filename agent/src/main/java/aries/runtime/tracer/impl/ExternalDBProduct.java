/*
 * Caches public methods of connection classes, keyed by a caller-supplied key concatenated with
 * the method name.
 */
package aries.runtime.tracer.impl;

import java.lang.reflect.Method;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * ExternalDBProduct 트레이스하기 위한 클래스입니다.
 */
public class ExternalDBProduct {

	private static final Map<String, Method> METHOD_CACHE = new ConcurrentHashMap<String, Method>();

	public static Method getMethod(String key, Object connection, String methodName, Class<?>... parameters) throws NoSuchMethodException {
		// Parameter types are not part of the key, so a given key and name always return the first
		// method cached for them.
		Method method = METHOD_CACHE.get(key + methodName);
		if (method == null) {
			method = getMethod(connection, methodName, parameters);
			method.setAccessible(true);
			METHOD_CACHE.put(key + methodName, method);
			return method;
		} else {
			return method;
		}
	}

	private static Method getMethod(Object connection, String methodName, Class<?>... parameters) throws NoSuchMethodException {
		// Only an explicit null array reaches this branch. Empty varargs arrive as an empty array,
		// which getMethod treats the same way.
		if (parameters == null) {
			return connection.getClass().getMethod(methodName);
		}
		return connection.getClass().getMethod(methodName, parameters);
	}
}
