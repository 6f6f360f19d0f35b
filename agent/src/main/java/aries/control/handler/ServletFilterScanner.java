package aries.control.handler;

import aries.base.IRequestHandler;
import aries.base.JavaAgent;
import aries.base.log.Logger;
import aries.control.util.HookRegistry;
import aries.net.CommandRequest;
import aries.net.NotAvailableCommandException;

import java.lang.reflect.Method;

public class ServletFilterScanner implements IRequestHandler {
    private static final String FILTER_INTERFACE = "javax.servlet.Filter";
    private static final String SERVLET_REQUEST_INTERFACE = "javax.servlet.ServletRequest";
    private static final String SERVLET_RESPONSE_INTERFACE = "javax.servlet.ServletResponse";
    private static final String DO_FILTER_METHOD = "doFilter";

    public short getKey() {
        return 180;
    }

    public byte[] process(CommandRequest request) throws NotAvailableCommandException {
        switch(request.level2Key) {
        case 10:
            return this.getServletFilterList();
        default:
            throw new NotAvailableCommandException();
        }
    }

    private byte[] getServletFilterList() {
        this.scanLoadedClasses();
        return HookRegistry.getInstance().toBytes2();
    }

    private void scanLoadedClasses() {
        Class[] loadedClasses = JavaAgent.getAllLoadedClasses();

        for (Class clazz : loadedClasses) {
            this.checkInterfaces(clazz, true);
        }

    }

    private boolean checkInterfaces(Class clazz, boolean checkDoFilter) {
        Class[] interfaces = clazz.getInterfaces();

        for (Class iface : interfaces) {
            if (iface.getName().equals(FILTER_INTERFACE)) {
                if (checkDoFilter && this.hasDoFilterMethod(clazz) && !HookRegistry.getInstance().isHooked(clazz.getName(), clazz.getClassLoader())) {
                    HookRegistry.getInstance().setHooked(clazz.getName(), clazz.getClassLoader(), false);
                }
                return true;
            }
        }

        if (this.checkSuperclass(clazz)) {
            HookRegistry.getInstance().setHooked(clazz.getName(), clazz.getClassLoader(), false);
        }

        return HookRegistry.getInstance().isHooked(clazz.getName(), clazz.getClassLoader());
    }

    private boolean checkSuperclass(Class clazz) {
        return clazz.getSuperclass() != null
                && !clazz.getSuperclass().getName().equals("java.lang.Object")
                && this.checkInterfaces(clazz.getSuperclass(), false)
                && this.hasDoFilterMethod(clazz)
                && !HookRegistry.getInstance().isHooked(clazz.getName(), clazz.getClassLoader());
    }

    private boolean hasDoFilterMethod(Class clazz) {
        try {
            Method[] methods = clazz.getDeclaredMethods();
            for (Method method : methods) {
                if (!method.getName().equals(DO_FILTER_METHOD)) continue;

                Class[] parameterTypes = method.getParameterTypes();
                boolean hasServletRequest = false;
                boolean hasServletResponse = false;

                for (Class paramType : parameterTypes) {
                    if (paramType.getName().equals(SERVLET_REQUEST_INTERFACE)) {
                        hasServletRequest = true;
                    } else if (paramType.getName().equals(SERVLET_RESPONSE_INTERFACE)) {
                        hasServletResponse = true;
                    }
                }

                if (hasServletRequest && hasServletResponse) return true;
            }
        } catch (Exception e) {
            Logger.debug("I001", "no such doFilter method from " + clazz.getName());
        }

        return false;
    }

}
