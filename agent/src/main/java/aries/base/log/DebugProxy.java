package aries.base.log;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * In debug mode, a proxy over the interfaces of an implementation that logs each call, its result and
 * its failure.
 */
public class DebugProxy implements InvocationHandler {
    private final Object target;
    private final boolean catchThrowable;

    private DebugProxy(Object target, boolean catchThrowable) {
        this.target = target;
        this.catchThrowable = catchThrowable;
    }

    public static Object newInstance(Object target) {
        return newInstance(target, false, true);
    }

    /**
     * @param catchThrowable a failing call is logged and returns the default value instead of throwing
     * @param debug          without debug mode the target itself is returned
     */
    public static Object newInstance(Object target, boolean catchThrowable, boolean debug) {
        if (!debug || target == null) {
            return target;
        }
        Set<Class<?>> interfaces = new LinkedHashSet<Class<?>>();
        for (Class<?> c = target.getClass(); c != null; c = c.getSuperclass()) {
            Collections.addAll(interfaces, c.getInterfaces());
        }
        if (interfaces.isEmpty()) {
            return target;
        }
        return Proxy.newProxyInstance(target.getClass().getClassLoader(), interfaces.toArray(new Class<?>[0]),
                new DebugProxy(target, catchThrowable));
    }

    public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
        String name = target.getClass().getName() + "." + method.getName();
        Logger.debug("D001", "call " + name + (args == null ? "()" : Arrays.toString(args)));
        try {
            Object result = method.invoke(target, args);
            Logger.debug("D001", "return " + name + " = " + result);
            return result;
        } catch (InvocationTargetException e) {
            Throwable cause = e.getCause();
            Logger.debug("D001", cause);
            if (!catchThrowable) {
                throw cause;
            }
            return defaultValue(method.getReturnType());
        }
    }

    private static Object defaultValue(Class<?> type) {
        if (!type.isPrimitive() || type == void.class) {
            return null;
        }
        if (type == boolean.class) {
            return Boolean.FALSE;
        }
        if (type == char.class) {
            return Character.valueOf((char) 0);
        }
        if (type == long.class) {
            return Long.valueOf(0L);
        }
        if (type == float.class) {
            return Float.valueOf(0f);
        }
        if (type == double.class) {
            return Double.valueOf(0d);
        }
        if (type == byte.class) {
            return Byte.valueOf((byte) 0);
        }
        if (type == short.class) {
            return Short.valueOf((short) 0);
        }
        return Integer.valueOf(0);
    }
}
