package aries.runtime.util;

import aries.base.log.Logger;

import java.lang.reflect.Method;

public class ReflectionUtil {

    public static Method getMethodOrNull(Class<?> clazz, String name, Class<?>... parameterTypes) {
        try {
            Method method = clazz.getMethod(name, parameterTypes);
            method.setAccessible(true);
            return method;
        } catch (Throwable t) {
            Logger.debug("I001", t);
            return null;
        }
    }

    /**
     * @return what the method returns, or defaultValue if the method is missing, fails or returns null
     */
    @SuppressWarnings("unchecked")
    public static <T> T invoke(Object target, Method method, T defaultValue, Object... args) {
        if (target == null || method == null) {
            return defaultValue;
        }
        try {
            Object result = method.invoke(target, args);
            return result == null ? defaultValue : (T) result;
        } catch (Throwable t) {
            Logger.debug("I001", t);
            return defaultValue;
        }
    }
}
