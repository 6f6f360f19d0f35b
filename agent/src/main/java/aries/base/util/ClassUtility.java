package aries.base.util;

import aries.base.log.Logger;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;

/**
 * Reflection that answers null instead of throwing.
 */
public class ClassUtility {
    private ClassUtility() {
    }

    public static Class<?> forNameOrNullIfOccurException(String className) {
        try {
            return Class.forName(className);
        } catch (Throwable t) {
            Logger.debug("I001", "class not found: " + className + " (" + t + ")");
            return null;
        }
    }

    public static Class<?> forNameOrNullIfOccurException(String className, boolean initialize, ClassLoader loader) {
        try {
            return Class.forName(className, initialize, loader);
        } catch (Throwable t) {
            return null;
        }
    }

    public static Method getMethodOrNull(String className, String methodName) {
        Class<?> clazz = forNameOrNullIfOccurException(className);
        return clazz == null ? null : getMethodOrNull(clazz, methodName);
    }

    /**
     * The public method without parameters, taken from a public class or interface of the hierarchy so that
     * it can be invoked (an implementation class such as the OS MXBean's is not public).
     */
    public static Method getMethodOrNull(Class<?> clazz, String methodName) {
        for (Class<?> c = clazz; c != null; c = c.getSuperclass()) {
            Method method = publicMethodOrNull(c, methodName);
            if (method != null) {
                return method;
            }
        }
        return null;
    }

    private static Method publicMethodOrNull(Class<?> c, String methodName) {
        if (Modifier.isPublic(c.getModifiers())) {
            try {
                return c.getMethod(methodName);
            } catch (Throwable t) {
                // not in this class
            }
        }
        for (Class<?> i : c.getInterfaces()) {
            Method method = publicMethodOrNull(i, methodName);
            if (method != null) {
                return method;
            }
        }
        return null;
    }

    /** The value of the field (public, or declared in the class or a superclass), null when it cannot be read. */
    public static Object getFieldValue(Object target, String fieldName) {
        try {
            return target.getClass().getField(fieldName).get(target);
        } catch (Throwable t) {
            return getDeclaredFieldValue(target, fieldName);
        }
    }

    /** The value of a field declared in the class of target or a superclass, of any access. */
    public static Object getDeclaredFieldValue(Object target, String fieldName) {
        for (Class<?> c = target.getClass(); c != null; c = c.getSuperclass()) {
            try {
                Field field = c.getDeclaredField(fieldName);
                field.setAccessible(true);
                return field.get(target);
            } catch (NoSuchFieldException e) {
                // look in the superclass
            } catch (Throwable t) {
                return null;
            }
        }
        return null;
    }
}
